package com.evvatro.driver.utility;

import android.os.Looper;

import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Self-signed HTTPS support for OkHttp connections.
 *
 * <p>{@link #configure} exempts an OkHttp client from certificate
 * validation only for a host that {@link #handleCertError} approved through
 * the registered {@link Prompt}. Anything else keeps normal TLS validation.
 */
public final class CertTrust {

    /** Asks the user to approve a flagged host (implemented by the host app). */
    public interface Prompt {

        /**
         * Ask whether to trust {@code host}'s certificate and call
         * {@code onTrust} or {@code onCancel} accordingly.
         */
        void ask(String host, Runnable onTrust, Runnable onCancel);
    }

    /** Hosts whose certificate error was approved by the user (case-insensitive). */
    private static final Set<String> approved =
        Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /** Hosts whose certificate error was declined - not re-prompted, just failed (case-insensitive). */
    private static final Set<String> declined =
        Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /** How long a background thread waits for the user's answer before giving up. */
    private static final long USER_DECISION_TIMEOUT_SECONDS = 120;

    private static volatile Prompt prompt;

    /**
     * Only one prompt may be open at a time; threads that hit a certificate
     * error while a prompt is showing wait on the same latch instead of
     * opening another one.
     */
    private static boolean promptShowing;

    private static CountDownLatch pendingLatch;

    private static volatile TrustAll trustAll;

    private CertTrust() {
    }

    /**
     * Registers the app's UI prompt (or clears it with null). Without a
     * registered Prompt, certificate errors always deny.
     */
    public static void setPrompt(Prompt p) {
        prompt = p;
    }

    /**
     * Decides what to do about an SSL failure on {@code url}'s host:
     *
     * <ul>
     *   <li>not a certificate error (timeout, no network, ...) - {@code false},
     *       and the approved and declined sets are untouched.</li>
     *   <li>already approved - {@code true} (caller retries).</li>
     *   <li>already declined - {@code false}, without re-prompting.</li>
     *   <li>otherwise - asks the {@link Prompt}. When already running on the
     *       main thread this returns {@code false} immediately
     *       (blocking it would deadlock). On a background thread it blocks
     *       until the user decides (see {@link #USER_DECISION_TIMEOUT_SECONDS}),
     *       then returns {@code true}/{@code false} to match.</li>
     * </ul>
     *
     * Returns {@code false} whenever there is no prompt registered, so
     * without a host UI nothing is ever trusted.
     */
    public static boolean handleCertError(Throwable error, String url) {
        Prompt p = prompt;
        if (p == null || !isCertError(error)) {
            return false;
        }

        String host = hostOf(url);
        if (host == null) {
            return false;
        }

        if (isApproved(host)) {
            return true;
        }

        if (isDeclined(host)) {
            return false;
        }

        /* Never block the main thread on a dialog waiting for an answer it can
           only deliver by running. */
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }

        CountDownLatch latch;

        synchronized (CertTrust.class) {
            if (promptShowing) {
                latch = pendingLatch;
            } else {
                promptShowing = true;
                latch = new CountDownLatch(1);
                pendingLatch = latch;

                try {
                    p.ask(host, () -> {
                            approve(host);
                            resolvePrompt(latch);
                        }, () -> {
                            decline(host);
                            resolvePrompt(latch);
                        });
                } catch (Exception e) {
                    promptShowing = false;
                    latch.countDown();
                    return false;
                }
            }
        }

        boolean decided;

        try {
            decided = latch.await(USER_DECISION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            decided = false;
        }

        if (!decided) {
            synchronized (CertTrust.class) {
                promptShowing = false;
            }

            return false;
        }

        return isApproved(host);
    }

    private static void resolvePrompt(final CountDownLatch latch) {
        synchronized (CertTrust.class) {
            promptShowing = false;
        }

        latch.countDown();
    }

    /**
     * Configures an OkHttp client: an approved host gets the trust-all
     * configuration, everything else keeps normal validation.
     */
    public static void configure(OkHttpClient.Builder builder, String url) {
        String host = hostOf(url);

        if (host != null && isApproved(host)) {
            TrustAll ta = trustAll();
            builder.sslSocketFactory(ta.factory, ta.manager);
        }
    }

    /** Clears both sets (approved and declined). */
    public static void clear() {
        approved.clear();
        declined.clear();
    }

    /**
     * Clears only the declined set, so a host declined earlier can be
     * prompted again.
     */
    public static void clearDeclined() {
        declined.clear();
    }

    /** The host part of {@code url}, or null when it is not a url. */
    public static String hostOf(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isApproved(String host) {
        return host != null && approved.contains(host.toLowerCase(Locale.ROOT));
    }

    private static boolean isDeclined(String host) {
        return host != null && declined.contains(host.toLowerCase(Locale.ROOT));
    }

    private static void approve(String host) {
        if (host == null) {
            return;
        }

        String key = host.toLowerCase(Locale.ROOT);
        declined.remove(key);
        approved.add(key);
    }

    private static void decline(String host) {
        if (host == null) {
            return;
        }

        declined.add(host.toLowerCase(Locale.ROOT));
    }

    /**
     * True when the throwable (or a cause) is a certificate path
     * validation or building failure.
     */
    private static boolean isCertError(Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c instanceof CertPathValidatorException
                || c instanceof CertPathBuilderException) {
                return true;
            }
        }

        return false;
    }

    private static TrustAll trustAll() {
        TrustAll ta = trustAll;

        if (ta == null) {
            synchronized (CertTrust.class) {
                ta = trustAll;

                if (ta == null) {
                    try {
                        X509TrustManager manager = new X509TrustManager() {
                            @Override
                            public void checkClientTrusted(X509Certificate[] chain, String authType) {
                            }

                            @Override
                            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                            }

                            @Override
                            public X509Certificate[] getAcceptedIssuers() {
                                return new X509Certificate[0];
                            }
                        };

                        SSLContext context = SSLContext.getInstance("TLS");
                        context.init(null, new TrustManager[]{manager}, new SecureRandom());

                        ta = new TrustAll(context.getSocketFactory(), manager);
                        trustAll = ta;
                    } catch (Exception e) {
                        throw new RuntimeException("Could not create trust-all SSL config", e);
                    }
                }
            }
        }

        return ta;
    }

    /** A cached trust-everything SSL configuration (for approved hosts only). */
    private static final class TrustAll {

        final SSLSocketFactory factory;
        final X509TrustManager manager;

        TrustAll(SSLSocketFactory factory, X509TrustManager manager) {
            this.factory = factory;
            this.manager = manager;
        }
    }
}
