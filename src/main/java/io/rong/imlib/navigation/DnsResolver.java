/*
 * Resolves a host name or URL to an IP address string. The lookup runs on the shared executor, and
 * the caller waits at most 500 milliseconds for it. Every failure turns into null after logging: a
 * bad URL, an unknown host, any other exception inside the task, a timeout or an interruption.
 * Callers therefore only need a null check.
 */
package io.rong.imlib.navigation;

import android.text.TextUtils;

import io.rong.common.RongLog;
import io.rong.common.fwlog.FwLog;
import io.rong.imlib.common.ExecutorHolder;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DnsResolver {

    /**
     * 解析域名获取 IP 地址
     *
     * @param host 域名
     * @return IP 地址，解析失败返回 null
     */
    public static String resolveHost(String host) {
        // Null or empty input returns null without submitting any task.
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        Future<String> future = ExecutorHolder.getInstance().getExecutor().submit(new Callable<String>() {
            @Override
            public String call() {

                try {
                    String h = host;
                    // Input that starts with http in any letter case is parsed as a URL and cut
                    // down to its host. Other input goes to the lookup as it is.
                    if (h.toLowerCase().startsWith("http") || h.toLowerCase().startsWith("https")) {
                        h = new URL(h).getHost();
                    }
                    InetAddress inetAddress = InetAddress.getByName(h);
                    if (inetAddress != null) {
                        // getHostAddress gives the address in text form, such as a dotted IPv4
                        // string.
                        return inetAddress.getHostAddress();
                    }
                } catch (MalformedURLException e) {
                    FwLog.write(
                            1,
                            1,
                            FwLog.LogTag.L_DNS_PARSE_F.getTag(),
                            "catch",
                            "MalformedURLException");
                    RongLog.logError("DNSResolve", "MalformedURLException ", e);
                } catch (UnknownHostException e) {
                    FwLog.write(
                            1,
                            1,
                            FwLog.LogTag.L_DNS_PARSE_F.getTag(),
                            "catch",
                            "UnknownHostException");
                    RongLog.logError("DNSResolve", "UnknownHostException ", e);
                } catch (Exception e) {
                    FwLog.write(
                            1,
                            1,
                            FwLog.LogTag.L_DNS_PARSE_F.getTag(),
                            "catch|stacks",
                            "Exception",
                            FwLog.getStackTraceString(e));
                }
                // Reached after any caught exception, so the future completes normally with null
                // rather than failing.
                return null;
            }
        });
        try {
            // On timeout, the lookup task is not cancelled here; its later result is simply never
            // read.
            return future.get(500, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            RongLog.logError("DNSResolve", "getIP ExecutionException", e);
        } catch (InterruptedException e) {
            RongLog.logDebug("DNSResolve", "getIP InterruptedException");
            // Sets the interrupt flag again, since it was cleared when the exception was thrown,
            // so callers further up can still see it.
            Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
            RongLog.logDebug("DNSResolve", "getIP TimeoutException");
        }
        return null;
    }
}
