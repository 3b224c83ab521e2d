/*
 * Checks that a POST with no parameters sends an empty form and equals another built the same way,
 * and that equal GET requests share one key in a HashSet.
 */
package com.obdaro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.http.client.methods.HttpPost;
import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class HTTPWebServiceUrlTest {

    @Test
    public void aPostWithNoParametersIsAnEmptyFormWithAnId() throws Exception {
        HTTPWebServiceUrl post = new HTTPWebServiceUrl("http://localhost/metrics", HTTPWebServiceUrl.HttpMethod.POST);
        assertTrue(post.getParams().isEmpty());
        HttpPost request = (HttpPost) post.getHttpRequest();
        // No parameters means a form entity of zero length, not a missing entity.
        assertEquals(0, request.getEntity().getContentLength());
        assertEquals(new HTTPWebServiceUrl("http://localhost/metrics", HTTPWebServiceUrl.HttpMethod.POST), post);
    }

    @Test
    public void equalRequestsAreOneKeyInASet() {
        Set<HTTPWebServiceUrl> requests = new HashSet<HTTPWebServiceUrl>();
        for (int i = 0; i < 2; i++) {
            HTTPWebServiceUrl get = new HTTPWebServiceUrl("http://localhost/metrics", HTTPWebServiceUrl.HttpMethod.GET);
            get.addParam("run", "a b");
            requests.add(get);
        }
        // Two requests with the same URL, method and parameter count as one, so their hash codes
        // must agree as well as equals.
        assertEquals(1, requests.size());
    }
}
