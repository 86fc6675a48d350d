/*
 * Turns XML response bodies into value objects by acting as a SAX callback handler, where the
 * static XmlParser.requestCode picks which tag names are recognized and which object receives
 * their text. For each document, startDocument creates fresh result holders, startElement empties
 * the text buffer and raises a flag for a known tag, characters writes the buffered text to the
 * setter that the raised flag selects, and endElement lowers the flag. Closing a cardDetail or
 * orderInfo element appends the filled object to static lists, and closing a debitCard element
 * moves the supportbank arrays to their next slot. Callers read the per-document results through
 * the getters after parsing, and read the static lists and arrays directly.
 */
package com.lanvilio.umspay.other;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance holds per-document state in its fields, but the lists and arrays declared static
 * are shared by every instance and outlive each parse. XmlParser.requestCode must be non-null
 * whenever a callback runs, because each callback calls equals on it.
 */
public class UmsResponseHandler extends DefaultHandler {
    /**
     * Holds the text of the current element. It is emptied at each element start and appended to
     * on every characters call, so a text node that arrives in pieces is seen in full by the last
     * call.
     */
    private StringBuffer textBuffer = new StringBuffer();
    /**
     * Receives one ResponseFields for each closed cardDetail on the login and bank list pages.
     * Nothing in this handler clears it, so entries from earlier parses stay in it.
     */
    public static List<ResponseFields> cardDetails = new ArrayList<ResponseFields>();
    /**
     * Receives each closed orderInfo, as orderInfoList does. Unlike that list, it is never
     * replaced in startDocument, so it keeps growing across parses.
     */
    public static List orderInfos = new ArrayList();
    /**
     * Replaced by a new list at every startDocument, so it holds only the orders of the latest
     * order-list document.
     */
    public static List orderInfoList;
    /**
     * Index shared by bankNames, creditCards and debitCards for the current supportbank entry. It
     * starts at zero, rises only when a debitCard element closes and is not reset in
     * startDocument, so reusing one instance for a second document continues after the first
     * document's last slot.
     */
    private int bankIndex = 0;
    /**
     * Parallel to creditCards and bankNames by index: slot n holds the values of the entry that
     * bankIndex pointed at as n. With 240 slots, the bounds checks in characters skip every write
     * once bankIndex reaches 240.
     */
    public static String[] debitCards = new String[240];
    public static String[] creditCards = new String[240];
    public static String[] bankNames = new String[240];
    /**
     * Used for config_tag responses: the config element's version attribute goes to title,
     * frontPubKey text to content, umsPinPubKey text to date and umsPassPubKey text to status.
     */
    private SimpleRecord configInfo;
    private OrderCounter orderCounter;
    /**
     * Receives respCode and respDesc on every page except the note page, which stores them in
     * mobileMacInfo. On a note response this object therefore stays as startDocument created it.
     */
    private TaskResult resultInfo;
    /**
     * Tag names are compared with equals against the resolved element name, so matching is
     * case-sensitive: an element named RespCode would not match respCode.
     */
    private final String respCodeTag = "respCode";
    private final String respDescTag = "respDesc";
    private final String sessionIdTag = "sessionId";
    private final String configFileTag = "configFile";
    /**
     * Each in-flag is true only between the start and end of its element. characters checks the
     * flags in a fixed if-else order per page, so if two were true at once the earlier branch
     * would win.
     */
    private boolean inSessionId = false;
    private boolean inConfigFile = false;
    private boolean inRespCode = false;
    private boolean inRespDesc = false;

    // Variables for loginTag
    private LoginInfo loginInfo;
    /**
     * Current card entry. A new one is created at each cardDetail start on the login and bank list
     * pages, and the pan, time, transCount, cardAlias, cardType and bankName text of those pages
     * is written into it.
     */
    private ResponseFields cardDetail;
    private final String loginNameTag = "loginName";
    private final String loginNumTag = "loginNum";
    private final String userNameTag = "userName";
    private final String idTypeTag = "idType";
    private final String idNoTag = "idNo";
    private final String boxSidTag = "boxSid";
    private final String randomTag = "random";
    private boolean inLoginName = false;
    private boolean inLoginNum = false;
    private boolean inUserName = false;
    private boolean inIdType = false;
    private boolean inIdNo = false;
    private boolean inBoxSid = false;
    private boolean inLoginNameAlt = false;
    private boolean inRandom=false;
    private final String cardDetailTag = "cardDetail";
    private final String panTag = "pan";
    private final String timeTag = "time";
    private final String transCountTag = "transCount";
    private final String cardAliasTag = "cardAlias";
    private boolean inCardDetail = false;
    private boolean inPan = false;
    private boolean inTime = false;
    private boolean inTransCount = false;
    private boolean inCardAlias = false;
    // Variables for cardBinTag
    private CardInfo cardInfo;
    /**
     * cardType and bankName are shared between pages: on the card BIN page their text goes to
     * cardInfo, while on the login and bank list pages it goes to cardDetail.
     */
    private final String cardTypeTag = "cardType";
    private final String bankNameTag = "bankName";
    private boolean inCardType = false;
    private boolean inBankName = false;
    // Variables for orderCheckTag
    private UserInfo merchantOrder;
    private final String merchantNameTag = "merchantName";
    private final String merchantOrderIdTag = "merchantOrderId";
    private final String merchantOrderTimeTag = "merchantOrderTime";
    private final String merchantOrderAmtTag = "merchantOrderAmt";
    private final String merchantOrderDescTag = "merchantOrderDesc";
    private boolean inMerchantName = false;
    private boolean inMerchantOrderId = false;
    private boolean inMerchantOrderTime = false;
    private boolean inMerchantOrderAmt = false;
    private boolean inMerchantOrderDesc = false;

    // Variables for consumeOrderTag
    private PayOrder payOrder;

    // Variables for orderListTag
    private final String payStatusTag = "payStatus";
    private final String orderInfoTag = "orderInfo";
    private boolean inPayStatus = false;
    private boolean inOrderInfo = false;
    /**
     * Current order entry. It is created at each orderInfo start on the order-list page and added
     * to orderInfos and orderInfoList when that element closes.
     */
    private OrderFields orderInfo;
    private final String listTag = "List";
    private boolean inList = false;
    // Variables for noteTag
    private final String mobileMacTag = "mobileMac";
    private boolean inMobileMac = false;
    private ResponseBean mobileMacInfo;
    // Variables for configTag
    private final String configTag = "config";
    private final String versionTag = "version";
    private final String frontPubKeyTag = "frontPubKey";
    private final String umsPinPubKeyTag = "umsPinPubKey";
    private final String umsPassPubKeyTag = "umsPassPubKey";
    private boolean inConfig = false;
    private boolean inFrontPubKey = false;
    private boolean inUmsPinPubKey = false;
    private boolean inUmsPassPubKey = false;
    /**
     * Tested in its own if statement, apart from the order-list chain, so orderCount text reaches
     * orderCounter whatever the other flags hold.
     */
    private boolean inOrderCount = false;
    private final String orderCountTag = "orderCount";
//variables for supportbank
    private boolean inCreditCard = false;
    private boolean inDebitCard = false;
    /**
     * Tag names for the supportbank response, where each entry's bankName, creditCard and
     * debitCard text goes into the static arrays at bankIndex.
     */
    private String creditCardName = "creditCard";
    private String debitCardName = "debitCard";

    /**
     * Like the other getters, returns the object made by the latest startDocument, or null if this
     * instance has not yet started a document.
     */
    public TaskResult getResultInfo() {
        return resultInfo;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public UserInfo getMerchantOrder() {
        return merchantOrder;
    }

    public PayOrder getPayOrder() {
        return payOrder;
    }

    public ResponseBean getMobileMacInfo() {
        return mobileMacInfo;
    }

    public SimpleRecord getConfigInfo() {
        return configInfo;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        resultInfo = new TaskResult();
        loginInfo = new LoginInfo();
        cardInfo = new CardInfo();
        merchantOrder = new UserInfo();
        payOrder = new PayOrder();
        mobileMacInfo = new ResponseBean();
        configInfo = new SimpleRecord();
        // A new list is assigned each time, so a reference obtained earlier still points at the
        // previous document's orders.
        orderInfoList = new ArrayList();
        orderInfoList.clear();
        orderCounter=new OrderCounter();
    }
    /**
     * Returns the counter made by the latest startDocument; it holds the orderCount text of an
     * order-list response.
     */
    public OrderCounter getOrderCounter(){
        return orderCounter;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
        // qName is used only when the parser passes a null localName; otherwise localName decides
        // which tag matched.
        String name = localName == null ? qName : localName;
        // Clearing the buffer here makes each element's text start empty. Without it, the previous
        // element's text would be prefixed to the next value.
        textBuffer.setLength(0);
        // requestCode must match the response being parsed. It decides which tags raise flags, and
        // a tag not listed under the current code is ignored.
        if (XmlParser.requestCode.equals("config_tag")) {
            if (name.equals(configTag)) {
                // The version comes from an attribute of the config element rather than from its
                // text, so it is stored here in startElement. If the attribute is absent, getValue
                // returns null and setTitle receives that null.
                String version = attributes.getValue(versionTag);
                configInfo.setTitle(version);
                inConfig = true;
            }
            else if (name.equals(frontPubKeyTag)) {
                inFrontPubKey = true;
            }
            else if (name.equals(umsPinPubKeyTag)) {
                inUmsPinPubKey = true;
            }
            else if (name.equals(umsPassPubKeyTag)) {
                inUmsPassPubKey = true;
            }
        } else if (XmlParser.requestCode.equals(PageNames.initPage)) {
            if (name.equals(sessionIdTag)) {
                inSessionId = true;
            } else if (name.equals(configFileTag)) {
                inConfigFile = true;
            } else if (name.equals(respCodeTag)) {
                inRespCode = true;
            } else if (name.equals(respDescTag)) {
                inRespDesc = true;
            }
        } else if (XmlParser.requestCode.equals(PageNames.ums2ResPage)) {
            if (name.equals(respCodeTag)) {
                inRespCode = true;
            } else if (name.equals(respDescTag)) {
                inRespDesc = true;
            }
        } else if (XmlParser.requestCode.equals(PageNames.loginPage)) {
            if (name.equals(loginNameTag)) {
                inLoginName = true;
            }
          else if (name.equals(loginNumTag)) {
                inLoginNum = true;
            }
          else if (name.equals(userNameTag)) {
                inUserName = true;
            }
          else if (name.equals(randomTag)) {
                inRandom = true;
            }
            else if (name.equals(idTypeTag)) {
                inIdType = true;
            }
            else if (name.equals(idNoTag)) {
                inIdNo = true;
            }
            else if (name.equals(boxSidTag)) {
                inBoxSid = true;
            } else if (name.equals(cardDetailTag)) {
                // A fresh entry for each cardDetail, so the pan and the other child values fill
                // this entry instead of the one already added to cardDetails.
                cardDetail = new ResponseFields();
                inCardDetail = true;
            } else if (name.equals(panTag)) {
                inPan = true;
            } else if (name.equals(timeTag)) {
                inTime = true;
            } else if (name.equals(transCountTag)) {
                inTransCount = true;
            } else if (name.equals(cardAliasTag)) {
                inCardAlias = true;
            } else if (name.equals(cardTypeTag)) {
                inCardType = true;
            } else if (name.equals(bankNameTag)) {
                inBankName = true;
            } else if (name.equals(respCodeTag)) {
                inRespCode = true;
            } else if (name.equals(respDescTag)) {
                inRespDesc = true;
            }
        } else if (XmlParser.requestCode.equals(PageNames.cardBinPage)) {
            if (name.equals(cardTypeTag)) {
                inCardType = true;
            } else if (name.equals(bankNameTag)) {
                inBankName = true;
            } else if (name.equals(respCodeTag)) {
                inRespCode = true;
            } else if (name.equals(respDescTag)) {
                inRespDesc = true;
            }
        } else if (XmlParser.requestCode.equals(PageNames.orderCheckPage)) {
            if (name.equals(merchantNameTag)) {
                inMerchantName = true;
            } else if (name.equals(merchantOrderIdTag)) {
                inMerchantOrderId = true;
            } else if (name.equals(merchantOrderTimeTag)) {
                inMerchantOrderTime = true;
            } else if (name.equals(merchantOrderAmtTag)) {
                inMerchantOrderAmt = true;
            } else if (name.equals(merchantOrderDescTag)) {
                inMerchantOrderDesc = true;
            } else if (name.equals(respCodeTag)) {
                inRespCode = true;
            } else if (name.equals(respDescTag)) {
                inRespDesc = true;
            }
        } else if (XmlParser.requestCode.equals(PageNames.consumeOrderPage)) {
            if (name.equals(merchantNameTag)) {
                inMerchantName = true;
            } else if (name.equals(merchantOrderIdTag)) {
                inMerchantOrderId = true;
            } else if (name.equals(merchantOrderTimeTag)) {
                inMerchantOrderTime = true;
            } else if (name.equals(merchantOrderAmtTag)) {
                inMerchantOrderAmt = true;
            } else if (name.equals(merchantOrderDescTag)) {
                inMerchantOrderDesc = true;
            } else if (name.equals(respCodeTag)) {
                inRespCode = true;
            } else if (name.equals(respDescTag)) {
                inRespDesc = true;
            }
        } else if (XmlParser.requestCode.equals(PageNames.orderListPage)) {
            // orderCount is matched in its own if statement ahead of the chain, so its match does
            // not depend on the chain's first test for orderInfo.
            if (name.equals(orderCountTag)) {
                inOrderCount= true;
            }
            // orderInfo starts a fresh OrderFields, and the merchant and payStatus children fill
            // it until orderInfo closes.
            if (name.equals(orderInfoTag)) {
                orderInfo = new OrderFields();
                inOrderInfo = true;
            } else if (name.equals(merchantNameTag)) {
                inMerchantName = true;
            } else if (name.equals(merchantOrderIdTag)) {
                inMerchantOrderId = true;
            } else if (name.equals(merchantOrderTimeTag)) {
                inMerchantOrderTime = true;
            } else if (name.equals(merchantOrderAmtTag)) {
                inMerchantOrderAmt = true;
            } else if (name.equals(payStatusTag)) {
                inPayStatus = true;
            } else if (name.equals(merchantOrderDescTag)) {
                inMerchantOrderDesc = true;
            } else if (name.equals(respCodeTag)) {
                inRespCode = true;
            } else if (name.equals(respDescTag)) {
                inRespDesc = true;
            }
        } else if (XmlParser.requestCode.equals(PageNames.notePage)) {
            if (name.equals(mobileMacTag)) {
                inMobileMac = true;
            } else if (name.equals(respCodeTag)) {
                inRespCode = true;
            } else if (name.equals(respDescTag)) {
                inRespDesc = true;
            }
        } else if (XmlParser.requestCode.equals(PageNames.bankListPage)) {
            // Same card handling as on the login page, but without the login fields.
            if (name.equals(cardDetailTag)) {
                cardDetail = new ResponseFields();
                inCardDetail = true;
            } else if (name.equals(panTag)) {
                inPan = true;
            } else if (name.equals(timeTag)) {
                inTime = true;
            } else if (name.equals(transCountTag)) {
                inTransCount = true;
            } else if (name.equals(cardAliasTag)) {
                inCardAlias = true;
            } else if (name.equals(cardTypeTag)) {
                inCardType = true;
            } else if (name.equals(bankNameTag)) {
                inBankName = true;
            } else if (name.equals(respCodeTag)) {
                inRespCode = true;
            } else if (name.equals(respDescTag)) {
                inRespDesc = true;
            }
        }else if(XmlParser.requestCode.equals("supportbank")){
            if(name.equals(bankNameTag)){
                inBankName=true;
            }else if(name.equals(creditCardName)){
                inCreditCard=true;
            }else if(name.equals(debitCardName)){
                inDebitCard=true;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one text node over several calls, so the text is accumulated and the
        // setter receives the whole string so far each time. For example, chunks "12" and "34"
        // give the setter "12" and then "1234", leaving the complete value.
        textBuffer.append(ch, start, length);
        String strValue = textBuffer.toString();
        // Only one target is written per call: the first raised flag in the page's chain is used.
        // Container elements such as config, cardDetail and orderInfo have no branch here, so text
        // lying directly inside them is not stored.
        if (XmlParser.requestCode.equals("config_tag")) {
            if (inFrontPubKey) {
                configInfo.setContent(strValue);
            }
            else if (inUmsPinPubKey) {
                configInfo.setDate(strValue);
            }
            else if (inUmsPassPubKey) {
                configInfo.setStatus(strValue);
            }
        } else if (XmlParser.requestCode.equals(PageNames.initPage)) {
            if (inSessionId) {
                // The init page writes the session id and config file straight into static
                // AppConfig fields, so any code reading AppConfig sees them as soon as the
                // element's text is read.
                AppConfig.sessionId = strValue;
            } else if (inConfigFile) {
                AppConfig.configFile = strValue;
            } else if (inRespCode) {
                resultInfo.setCode(strValue);
            } else if (inRespDesc) {
                resultInfo.setMessage(strValue);
            }
        } else if (XmlParser.requestCode.equals(PageNames.ums2ResPage)) {
            if (inRespCode) {
                resultInfo.setCode(strValue);
            } else if (inRespDesc) {
                resultInfo.setMessage(strValue);
            }
        } else if (XmlParser.requestCode.equals(PageNames.loginPage)) {
            if (inLoginName) {
                loginInfo.setLoginName(strValue);
            }
            else if (inLoginNum) {
                loginInfo.setLoginNum(strValue);
            }
            else if (inUserName) {
                loginInfo.setRealName(strValue);
            }
            else if (inRandom) {
                loginInfo.setRandom(strValue);
            }
            else if (inIdType) {
                loginInfo.setIdType(strValue);
            }
            else if (inIdNo) {
                loginInfo.setIdNo(strValue);
            }
            else if (inBoxSid) {
                loginInfo.setBoxSid(strValue);
            }
            else if (inLoginNameAlt) {
                loginInfo.setLoginName(strValue);
            } else if (inPan) {
                cardDetail.setAccountNo(strValue);
            } else if (inTime) {
                cardDetail.setTime(strValue);
            } else if (inTransCount) {
                cardDetail.setTransCount(strValue);
            } else if (inCardAlias) {
                cardDetail.setCardAlias(strValue);
            } else if (inCardType) {
                cardDetail.setCardType(strValue);
            } else if (inBankName) {
                cardDetail.setBankName(strValue);
            } else if (inRespCode) {
                resultInfo.setCode(strValue);
            } else if (inRespDesc) {
                resultInfo.setMessage(strValue);
            }
        } else if (XmlParser.requestCode.equals(PageNames.cardBinPage)) {
            if (inCardType) {
                cardInfo.setCardType(strValue);
            } else if (inBankName) {
                cardInfo.setBankName(strValue);
            } else if (inRespCode) {
                resultInfo.setCode(strValue);
            } else if (inRespDesc) {
                resultInfo.setMessage(strValue);
            }
        } else if (XmlParser.requestCode.equals(PageNames.orderCheckPage)) {
            if (inMerchantName) {
                merchantOrder.setMerchantName(strValue);
            } else if (inMerchantOrderId) {
                merchantOrder.setOrderId(strValue);
            } else if (inMerchantOrderTime) {
                merchantOrder.setOrderTime(strValue);
            } else if (inMerchantOrderAmt) {
                merchantOrder.setAmount(strValue);
            } else if (inMerchantOrderDesc) {
                merchantOrder.setDescription(strValue);
            } else if (inRespCode) {
                resultInfo.setCode(strValue);
            } else if (inRespDesc) {
                resultInfo.setMessage(strValue);
            }
        } else if (XmlParser.requestCode.equals(PageNames.consumeOrderPage)) {
            if (inMerchantName) {
                payOrder.setMerchantName(strValue);
            } else if (inMerchantOrderId) {
                payOrder.setMerchantOrderId(strValue);
            } else if (inMerchantOrderTime) {
                payOrder.setMerchantOrderTime(strValue);
            } else if (inMerchantOrderAmt) {
                payOrder.setMerchantOrderAmt(strValue);
            } else if (inMerchantOrderDesc) {
                payOrder.setMerchantOrderDesc(strValue);
            } else if (inRespCode) {
                resultInfo.setCode(strValue);
            } else if (inRespDesc) {
                resultInfo.setMessage(strValue);
            }
        } else if (XmlParser.requestCode.equals(PageNames.orderListPage)) {
            // Not chained to the branches below, so orderCount text is stored and the chain still
            // runs. The chain does nothing with this text while no other order flag is raised.
            if(inOrderCount){
                orderCounter.setOrderCount(strValue);
            }
            if (inMerchantName) {
                orderInfo.setOrderId(strValue);
            } else if (inMerchantOrderId) {
                orderInfo.setAmount(strValue);
            } else if (inMerchantOrderTime) {
                orderInfo.setMerchantName(strValue);
            } else if (inMerchantOrderAmt) {
                orderInfo.setOrderTime(strValue);
            } else if (inPayStatus) {
                orderInfo.setStatus(strValue);
            } else if (inMerchantOrderDesc) {
                orderInfo.setRemark(strValue);
            } else if (inRespCode) {
                resultInfo.setCode(strValue);
            } else if (inRespDesc) {
                resultInfo.setMessage(strValue);
            }
        } else if (XmlParser.requestCode.equals(PageNames.notePage)) {
            // The note response keeps its MAC, response code and description together in one
            // ResponseBean.
            if (inMobileMac) {
                mobileMacInfo.setMobileMac(strValue);
            } else if (inRespCode) {
                mobileMacInfo.setRespCode(strValue);
            } else if (inRespDesc) {
                mobileMacInfo.setRespDesc(strValue);
            }
        } else if (XmlParser.requestCode.equals(PageNames.bankListPage)) {
            if (inPan) {
                cardDetail.setAccountNo(strValue);
            } else if (inTime) {
                cardDetail.setTime(strValue);
            } else if (inTransCount) {
                cardDetail.setTransCount(strValue);
            } else if (inCardAlias) {
                cardDetail.setCardAlias(strValue);
            } else if (inCardType) {
                cardDetail.setCardType(strValue);
            } else if (inBankName) {
                cardDetail.setBankName(strValue);
            } else if (inRespCode) {
                resultInfo.setCode(strValue);
            } else if (inRespDesc) {
                resultInfo.setMessage(strValue);
            }
        }else if(XmlParser.requestCode.equals("supportbank")){
            // All three arrays use the same bankIndex, so one entry's bank name, credit card value
            // and debit card value end up at the same index.
            if(inBankName){
                // The bounds check drops values once bankIndex reaches the array length instead of
                // throwing ArrayIndexOutOfBoundsException. For example, after 240 closed debitCard
                // elements bankIndex is 240, and any further text is ignored.
                if(bankIndex < bankNames.length){
                    bankNames[bankIndex]=strValue;
                }
            }else if(inCreditCard){
                if(bankIndex < creditCards.length){
                    creditCards[bankIndex]=strValue;
                }
            }else if(inDebitCard){
                if(bankIndex < debitCards.length){
                    debitCards[bankIndex]=strValue;
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Resolved the same way as in startElement, so the closing tag matches the name that
        // raised the flag.
        String name = localName == null ? qName : localName;
        // Each flag is lowered at its end tag so that whitespace following the element does not
        // overwrite the stored value. That whitespace would be appended to the still-filled
        // buffer, so pan text followed by a newline would otherwise be written back with the
        // newline on the end.
        if (XmlParser.requestCode.equals("config_tag")) {
            if (name.equals(configTag)) {
                inConfig = false;
            }
            else if (name.equals(frontPubKeyTag)) {
                inFrontPubKey = false;
            }
            else if (name.equals(umsPinPubKeyTag)) {
                inUmsPinPubKey = false;
            }
            else if (name.equals(umsPassPubKeyTag)) {
                inUmsPassPubKey = false;
            }
        } else if (XmlParser.requestCode.equals(PageNames.initPage)) {
            if (name.equals(sessionIdTag)) {
                inSessionId = false;
            } else if (name.equals(configFileTag)) {
                inConfigFile = false;
            } else if (name.equals(respCodeTag)) {
                inRespCode = false;
            } else if (name.equals(respDescTag)) {
                inRespDesc = false;
            }
        } else if (XmlParser.requestCode.equals(PageNames.ums2ResPage)) {
            if (name.equals(respCodeTag)) {
                inRespCode = false;
            } else if (name.equals(respDescTag)) {
                inRespDesc = false;
            }
        } else if (XmlParser.requestCode.equals(PageNames.loginPage)) {
            if (name.equals(loginNameTag)) {
                inLoginName = false;
            }
            else if (name.equals(loginNumTag)) {
                inLoginNum = false;
            }
            else if (name.equals(userNameTag)) {
                inUserName = false;
            }
            else if (name.equals(idTypeTag)) {
               inIdType = false;
            }
            else if (name.equals(randomTag)) {
                inRandom = false;
            }
            else if (name.equals(idNoTag)) {
                inIdNo = false;
            }
            else if (name.equals(boxSidTag)) {
                inBoxSid = false;
            } else if (name.equals(cardDetailTag)) {
                // here add this cardDetail to global cardDetails
                cardDetails.add(cardDetail);
                // The flag is lowered after the add. cardDetail keeps pointing at the added entry
                // until the next cardDetail start replaces it.
                inCardDetail = false;
            } else if (name.equals(panTag)) {
                inPan = false;
            } else if (name.equals(timeTag)) {
                inTime = false;
            } else if (name.equals(transCountTag)) {
                inTransCount = false;
            } else if (name.equals(cardAliasTag)) {
                inCardAlias = false;
            } else if (name.equals(cardTypeTag)) {
                inCardType = false;
            } else if (name.equals(bankNameTag)) {
                inBankName = false;
            } else if (name.equals(respCodeTag)) {
                inRespCode = false;
            } else if (name.equals(respDescTag)) {
                inRespDesc = false;
            }
        } else if (XmlParser.requestCode.equals(PageNames.cardBinPage)) {
            if (name.equals(cardTypeTag)) {
                inCardType = false;
            } else if (name.equals(bankNameTag)) {
                inBankName = false;
            } else if (name.equals(respCodeTag)) {
                inRespCode = false;
            } else if (name.equals(respDescTag)) {
                inRespDesc = false;
            }
        } else if (XmlParser.requestCode.equals(PageNames.orderCheckPage)) {
            if (name.equals(merchantNameTag)) {
                inMerchantName = false;
            } else if (name.equals(merchantOrderIdTag)) {
                inMerchantOrderId = false;
            } else if (name.equals(merchantOrderTimeTag)) {
                inMerchantOrderTime = false;
            } else if (name.equals(merchantOrderAmtTag)) {
                inMerchantOrderAmt = false;
            } else if (name.equals(merchantOrderDescTag)) {
                inMerchantOrderDesc = false;
            } else if (name.equals(respCodeTag)) {
                inRespCode = false;
            } else if (name.equals(respDescTag)) {
                inRespDesc = false;
            }
        } else if (XmlParser.requestCode.equals(PageNames.consumeOrderPage)) {
            if (name.equals(merchantNameTag)) {
                inMerchantName = false;
            } else if (name.equals(merchantOrderIdTag)) {
                inMerchantOrderId = false;
            } else if (name.equals(merchantOrderTimeTag)) {
                inMerchantOrderTime = false;
            } else if (name.equals(merchantOrderAmtTag)) {
                inMerchantOrderAmt = false;
            } else if (name.equals(merchantOrderDescTag)) {
                inMerchantOrderDesc = false;
            } else if (name.equals(respCodeTag)) {
                inRespCode = false;
            } else if (name.equals(respDescTag)) {
                inRespDesc = false;
            }
        } else if (XmlParser.requestCode.equals(PageNames.orderListPage)) {
            // orderCount is closed in its own test, mirroring startElement, so the order-info
            // chain below still runs for the same end tag.
            if(name.equals(orderCountTag)){
                inOrderCount=false;
            }
            if (name.equals(orderInfoTag)) {
                // The same OrderFields object goes into both lists, so a change made through one
                // list shows in the other.
                orderInfos.add(orderInfo);
                orderInfoList.add(orderInfo);
                inOrderInfo = false;
            } else if (name.equals(merchantNameTag)) {
                inMerchantName = false;
            } else if (name.equals(merchantOrderIdTag)) {
                inMerchantOrderId = false;
            } else if (name.equals(merchantOrderTimeTag)) {
                inMerchantOrderTime = false;
            } else if (name.equals(merchantOrderAmtTag)) {
                inMerchantOrderAmt = false;
            } else if (name.equals(payStatusTag)) {
                inPayStatus = false;
            } else if (name.equals(merchantOrderDescTag)) {
                inMerchantOrderDesc = false;
            } else if (name.equals(respCodeTag)) {
                inRespCode = false;
            } else if (name.equals(respDescTag)) {
                inRespDesc = false;
            }
        } else if (XmlParser.requestCode.equals(PageNames.notePage)) {
            if (name.equals(mobileMacTag)) {
                inMobileMac = false;
            } else if (name.equals(respCodeTag)) {
                inRespCode = false;
            } else if (name.equals(respDescTag)) {
                inRespDesc = false;
            }
        } else if (XmlParser.requestCode.equals(PageNames.bankListPage)) {
            if (name.equals(cardDetailTag)) {
                // here add this cardDetail to global cardDetails
                cardDetails.add(cardDetail);
                // On the bank list page the finished entry goes into the same static list as on
                // the login page, so both kinds of response share cardDetails.
                inCardDetail = false;
            } else if (name.equals(panTag)) {
                inPan = false;
            } else if (name.equals(timeTag)) {
                inTime = false;
            } else if (name.equals(transCountTag)) {
                inTransCount = false;
            } else if (name.equals(cardAliasTag)) {
                inCardAlias = false;
            } else if (name.equals(cardTypeTag)) {
                inCardType = false;
            } else if (name.equals(bankNameTag)) {
                inBankName = false;
            } else if (name.equals(respCodeTag)) {
                inRespCode = false;
            } else if (name.equals(respDescTag)) {
                inRespDesc = false;
            }
        }else if(XmlParser.requestCode.equals("supportbank")){
            // The bankName and creditCard end tags only lower their flags, and the index stays put
            // until the entry's debitCard closes.
            if(name.equals(bankNameTag)){
                inBankName=false;
            }else if(name.equals(creditCardName)){
                inCreditCard=false;
            }else if(name.equals(debitCardName)){
                // debitCard closes a bank entry
                bankIndex++;
                // Incrementing here ties the end of an entry to debitCard. An entry without a
                // debitCard leaves bankIndex unchanged, so the next entry's values overwrite the
                // same slot. For example, two full entries leave bankIndex at 2, and the third
                // entry writes slot 2.
                inDebitCard=false;
            }
        }
    }
}
