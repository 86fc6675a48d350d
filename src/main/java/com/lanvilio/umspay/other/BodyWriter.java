/*
 * Serves an HTTP request body by encoding the body string with the named charset and writing it to
 * the stream the client provides.
 */
package com.lanvilio.umspay.other;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.http.entity.ContentProducer;

class BodyWriter implements ContentProducer
{
  final HttpPostTask task;

  BodyWriter(HttpPostTask owner)
  {
	  task = owner;
  }
  
  public String body;
  
  public String charset;
  
  public void writeTo(OutputStream stream) {
	  try {
		    // The charset is looked up by name on each write, so body and charset must be set
		    // first.
		    Writer writer = new OutputStreamWriter(stream, charset);
		    writer.write(body);
		    // The writer is flushed but not closed: its buffered bytes reach the stream, and the
		    // client's stream stays open.
		    writer.flush();
	  } catch (Throwable thrown) {
		    // The original throwable itself propagates, including a checked IOException.
		    throw rethrowUnchecked(thrown);
	  }
}

  // Rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
	  throw (T) thrown;
  }
}
