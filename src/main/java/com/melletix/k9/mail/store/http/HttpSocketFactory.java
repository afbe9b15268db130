/*
 * Supplies TLS sockets to Apache HttpClient through its LayeredSocketFactory interface, using two
 * factories. Sockets are created from a TLS context whose only trust manager is the one
 * TrustManagerFactory returns for the given host and port. Connecting and the secure check are
 * delegated to HttpClient's default SSL socket factory, set to strict hostname verification.
 * Sockets layered on an existing connection also get the host set for SNI.
 */
package com.melletix.k9.mail.store.http;

import com.melletix.k9.mail.ssl.DefaultTrustedSocketFactory;
import com.melletix.k9.mail.ssl.TrustManagerFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpParams;

public class HttpSocketFactory implements LayeredSocketFactory {

    private SSLSocketFactory mSocketFactory;
    private org.apache.http.conn.ssl.SSLSocketFactory mSchemeSocketFactory;

    public HttpSocketFactory(TrustManagerFactory trustManagerFactory, String host, int port)
            throws NoSuchAlgorithmException, KeyManagementException {
        // No key managers are passed, so no client certificate is offered, and a null random
        // source makes the context use its default.
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[] {trustManagerFactory.getTrustManagerForDomain(host, port)}, null);
        mSocketFactory = sslContext.getSocketFactory();
        // Serves connectSocket and isSecure; the strict verifier set next governs the host name
        // check on those connections.
        mSchemeSocketFactory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
        mSchemeSocketFactory.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
    }

    @Override
    public Socket connectSocket(Socket socket, String host,
                                int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {
        return mSchemeSocketFactory.connectSocket(socket, host, port,
                localAddress, localPort, params);
    }

    /**
     * Returns an unconnected socket from the custom TLS context, which HttpClient then passes to
     * connectSocket.
     */
    @Override
    public Socket createSocket() throws IOException {
        return mSocketFactory.createSocket();
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        return mSchemeSocketFactory.isSecure(socket);
    }

    /**
     * Wraps an already connected socket in TLS for host; setting the SNI host before returning
     * lets the handshake name the server.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) mSocketFactory.createSocket(socket, host, port,
                autoClose);
        DefaultTrustedSocketFactory.setSniHost(mSocketFactory, sslSocket, host);
        return sslSocket;
    }

}
