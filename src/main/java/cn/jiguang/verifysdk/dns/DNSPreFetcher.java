/*
 * Builds a FutureTask that, once a caller runs it, resolves every host in the fixed list one after
 * another and discards the results. Nothing is looked up until the task is run, for example on an
 * executor, and get() then returns null.
 */
package cn.jiguang.verifysdk.dns;

import cn.jiguang.verifysdk.util.Logger;

import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 预先解析域名
 */
public class DNSPreFetcher {
    private static final String[] hosts = new String[]{
            "log1.cmpassport.com", "wap.cmpassport.com", "www.cmpassport.com", "config.cmpassport.com", "onekey1.cmpassport.com",
            "opencloud.wostore.cn",
            "open.e.189.cn",
            "id6.me",
    };


    /**
     * 预获取DNS
     *
     * @param host 要解析的host地址
     */
    private synchronized void preFetchDns(String host) {
        try {
            Logger.verbose("DNSPreFetcher", "preFetchDns " + host);
            // Lookup failures, such as an unknown host, are swallowed here, so the loop in the
            // task still reaches every remaining host.
            InetAddress.getAllByName(host);
        } catch (Throwable ignored) {
        }
    }

    public FutureTask<Void> createPrefetchTask() {

        return new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                for (String host : hosts) {
                    preFetchDns(host);
                }
                return null;
            }
        });
    }
}
