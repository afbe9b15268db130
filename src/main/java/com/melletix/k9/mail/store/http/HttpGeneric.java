/*
 * An Apache HttpClient request whose HTTP method comes from a mutable field. The field defaults to
 * POST and is changed through setMethod, which ignores null. The String constructor also keeps the
 * raw URL for getURL.
 */
package com.melletix.k9.mail.store.http;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

import timber.log.Timber;

public class HttpGeneric extends HttpEntityEnclosingRequestBase {

    public String METHOD_NAME = "POST";

    private String url;

    public HttpGeneric() {
        super();
    }

    public HttpGeneric(final String uri) {
        super();
        Timber.v("Starting uri = '%s'", uri);
        setURI(URI.create(uri));
        url = uri;
    }

    /**
     * getURL returns null for requests built here or by the no-argument constructor.
     */
    public HttpGeneric(final URI uri) {
        super();
        setURI(uri);
    }

    public String getURL() {
        return url;
    }


    @Override
    public String getMethod() {
        return METHOD_NAME;
    }

    public void setMethod(String newMethod) {
        if (newMethod != null) {
            this.METHOD_NAME = newMethod;
        }
    }
}
