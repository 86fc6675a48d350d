package com.lanvilio.umspay.other;

public class UserInfo {
    private String name;
    private String phone;
    private String idNumber;
    private String address;
    private String email;

    public String getName() {
        return name;
    }

    public void setName(String patient) {
        this.name = patient;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idno) {
        this.idNumber = idno;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
