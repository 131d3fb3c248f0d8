/*
 * Builds and reuses OkHttp clients: getInstance picks one of two shared clients by the request's
 * scheme, creating it on first use, and the newCall and execute overloads run requests on it,
 * optionally with per-call timeouts. The HTTPS client gets an SSL socket factory and trust manager
 * drawn from the platform's default trust store, plus the default hostname verifier. close
 * releases a response quietly.
 */
package com.lorvezo.vpn.utils;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {

    public static OkHttpClient httpClient;
    public static OkHttpClient httpsClient;

    /**
     * Synchronized so concurrent first calls build each shared client only once; later calls
     * return the cached one.
     */
    public static synchronized OkHttpClient getInstance(Request request){
        if(request.isHttps()){
            //https
            if(httpsClient!=null){
                return httpsClient;
            }
            // The cast holds because getTrustManager only returns an array holding one
            // X509TrustManager.
            X509TrustManager manager = (X509TrustManager) HttpClient.getTrustManager()[0];
            OkHttpClient.Builder builder=new OkHttpClient.Builder();
            builder.sslSocketFactory(HttpClient.getSslFactory(),manager);
            builder.hostnameVerifier(HttpClient.getHostnameVerifier());
            httpsClient=builder.build();
            return httpsClient;
        }else{
            if(httpClient==null){
                httpClient= new OkHttpClient.Builder().build();
            }
            return httpClient;
        }
    }

    public static Call newCall(Request request){
        return getInstance(request).newCall(request);
    }

    public static Call newCall(Request request,int connectSec,int readSec){
        return newCall(request,connectSec,readSec,0);
    }
    /**
     * Derives a builder from the shared client, so the new client reuses its connection pool and
     * settings; a value at or below zero leaves that timeout as the shared client has it. For
     * example, (request, 10, 0, 0) sets only a 10-second connect timeout. A new client is built on
     * every call.
     */
    public static Call newCall(Request request,int connectSec,int readSec,int writeSec){
        OkHttpClient.Builder client=getInstance(request).newBuilder();
        if(connectSec>0){
            client.connectTimeout(connectSec, TimeUnit.SECONDS);
        }
        if(readSec>0){
            client.readTimeout(readSec,TimeUnit.SECONDS);
        }
        if(writeSec>0){
            client.writeTimeout(writeSec,TimeUnit.SECONDS);
        }
        return client.build().newCall(request);
    }

    public static Response execute(Request request)throws IOException{
        return newCall(request).execute();
    }
    public static Response execute(Request request, int connectSec, int readSec)throws IOException{
        return newCall(request,connectSec,readSec).execute();
    }

    public static void close(Response response){
        if(response==null){
            return;
        }
        // Exceptions from closing are swallowed so cleanup cannot raise a new error over the
        // caller's own.
        try{
            response.close();
        }catch(Exception e){
            //skip
        }
    }

    public static SSLSocketFactory getSslFactory() {
        try {
            TrustManager[] trustManagers = getTrustManager();
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustManagers, new SecureRandom());
                return sslContext.getSocketFactory();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public static TrustManager[] getTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            TrustManager[] trustManagers = factory.getTrustManagers();
            // Only the first X509TrustManager is kept; if none exists, the IllegalStateException
            // is rewrapped as a RuntimeException by the catch below.
            for (TrustManager trustManager : trustManagers) {
                if (trustManager instanceof X509TrustManager) {
                    return new TrustManager[]{trustManager};
                }
            }
            throw new IllegalStateException("No X509TrustManager available");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }



    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
