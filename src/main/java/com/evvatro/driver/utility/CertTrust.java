package com.evvatro.driver.utility;

import android.os.Looper;

import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Self-signed HTTPS support for OkHttp connections.
 *
 * <p>{@link #configure} lets an OkHttp client accept, for a host that
 * {@link #handleCertError} approved through the registered {@link Prompt},
 * the certificate that host presented when it failed validation, and no other.
 * Anything else keeps normal TLS validation.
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

    /** The certificate each host last failed validation with (lower-case host). */
    private static final Map<String, X509Certificate> presented = new ConcurrentHashMap<>();

    /** The certificates the user approved: what their hosts presented when the prompt was shown. */
    private static final Set<X509Certificate> approvedCertificates =
        Collections.newSetFromMap(new ConcurrentHashMap<X509Certificate, Boolean>());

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

    private static volatile TrustApproved trustApproved;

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
     * Configures an OkHttp client: an approved host gets the configuration
     * that trusts the approved certificates, everything else keeps normal
     * validation, noting the certificate a host fails it with.
     */
    public static void configure(OkHttpClient.Builder builder, String url) {
        String host = hostOf(url);

        if (host != null && isApproved(host)) {
            TrustApproved ta = trustApproved();
            builder.sslSocketFactory(ta.factory, ta.manager);
        } else if (host != null) {
            try {
                X509TrustManager manager = noting(host.toLowerCase(Locale.ROOT));
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{manager}, new SecureRandom());
                builder.sslSocketFactory(context.getSocketFactory(), manager);
            } catch (GeneralSecurityException e) {
                // The client keeps the platform's configuration; a failing host then has no certificate to approve.
            }
        }
    }

    /** The platform's trust manager, which also notes the certificate {@code host} fails validation with. */
    private static X509TrustManager noting(final String host) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        final X509TrustManager platform = (X509TrustManager) factory.getTrustManagers()[0];

        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                platform.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    platform.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    presented.put(host, chain[0]);
                    throw e;
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return platform.getAcceptedIssuers();
            }
        };
    }

    /** Clears both sets (approved and declined) and the certificates noted for them. */
    public static void clear() {
        approved.clear();
        declined.clear();
        presented.clear();
        approvedCertificates.clear();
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

        X509Certificate certificate = presented.get(key);
        if (certificate != null) {
            approvedCertificates.add(certificate);
        }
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

    private static TrustApproved trustApproved() {
        TrustApproved ta = trustApproved;

        if (ta == null) {
            synchronized (CertTrust.class) {
                ta = trustApproved;

                if (ta == null) {
                    try {
                        X509TrustManager manager = new X509TrustManager() {
                            @Override
                            public void checkClientTrusted(X509Certificate[] chain, String authType) {
                            }

                            @Override
                            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                                if (chain == null || chain.length == 0 || !approvedCertificates.contains(chain[0])) {
                                    throw new CertificateException("Not the certificate the user approved");
                                }
                            }

                            @Override
                            public X509Certificate[] getAcceptedIssuers() {
                                return new X509Certificate[0];
                            }
                        };

                        SSLContext context = SSLContext.getInstance("TLS");
                        context.init(null, new TrustManager[]{manager}, new SecureRandom());

                        ta = new TrustApproved(context.getSocketFactory(), manager);
                        trustApproved = ta;
                    } catch (Exception e) {
                        throw new RuntimeException("Could not create approved-certificate SSL config", e);
                    }
                }
            }
        }

        return ta;
    }

    /** A cached SSL configuration that trusts the approved certificates (for approved hosts only). */
    private static final class TrustApproved {

        final SSLSocketFactory factory;
        final X509TrustManager manager;

        TrustApproved(SSLSocketFactory factory, X509TrustManager manager) {
            this.factory = factory;
            this.manager = manager;
        }
    }
}
