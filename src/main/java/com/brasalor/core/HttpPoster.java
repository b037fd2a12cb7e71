/*
 * Sends a string as a UTF-8 text/xml POST body to a URI and reports whether the server answered
 * with status 200. One client is created per call, the response body is drained and the connection
 * released before returning, and any exception during the exchange surfaces as a PostException.
 */
package com.brasalor.core;

import com.brasalor.core.driver.PostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts XML content to the given URL.
 */
public class HttpPoster {

  private static final Logger LOGGER = LoggerFactory.getLogger(HttpPoster.class);


  public static boolean post(String content, String uri) throws PostException {
    try {
      boolean result = true;
      final DefaultHttpClient client = new DefaultHttpClient();

      LOGGER.debug("url:" + uri);
      final HttpPost post = new HttpPost(uri);
      final StringEntity entity = new StringEntity(content, "UTF-8");
      entity.setContentType("text/xml");
      post.setEntity(entity);

      final HttpResponse response = client.execute(post);
      try {
        LOGGER.debug("POST result" + response.getStatusLine());
        LOGGER.debug("POST status code:" + response.getStatusLine().getStatusCode());
        // Only exactly 200 counts as success, so other 2xx codes such as 201 or 204 also give
        // false.
        if (response.getStatusLine().getStatusCode() != 200) {
          result = false;
          LOGGER.error("Couldn't sent:" + response.getStatusLine());
        }
        HttpEntity resEntity = response.getEntity();

        // Reading the body to its end before releaseConnection lets the underlying connection be
        // freed.
        EntityUtils.consume(resEntity);
      } finally {
        post.releaseConnection();
      }

      return result;
    } catch (Exception e) {
      throw new PostException();
    }
  }

}
