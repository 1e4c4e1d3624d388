/*
 * Base class for the app's Robolectric tests. Before each test it starts a SchoolServer, points
 * the JVM's HTTP and HTTPS proxy properties at it, and makes HttpsURLConnection accept that
 * server's certificate. After each test it clears the proxy properties and stops the server. The
 * static helpers start screens, switch the shadow network state, run the main looper until a
 * condition holds, and read back started intents and drawables.
 */
package com.lorvefen.primarycms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorvefen.primarycms.Activity.TeacherDashboardActivity;

import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import schoolserver.SchoolServer;

/** Runs each test against its own stand-in school server, which the app reaches as its proxy, over HTTPS. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A fresh instance is created for every test in startServer, and tests read through it what
     * the app sent.
     */
    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // Asks for port 0, and the port actually used is read back from server.port() below.
        server = SchoolServer.start(0);
        // Setting both schemes sends the app's plain and HTTPS requests to the local server,
        // whatever host their URLs name.
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.port()));
        }
        // The key store holds only the server's certificate, and load(null, null) creates it empty
        // before the entry goes in.
        KeyStore school = KeyStore.getInstance(KeyStore.getDefaultType());
        school.load(null, null);
        school.setCertificateEntry("school", server.certificate());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(school);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // HttpsURLConnection instances created after this use the default factory set here, so the
        // app's HTTPS requests accept the server's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    @After
    public void stopServer() {
        // Clearing the properties keeps later code in the same JVM from sending requests to a
        // server that has stopped.
        for (String scheme : new String[] {"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        server.stop();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void offline() {
        // With no active network info the app sees no network, and online puts a connected Wi-Fi
        // network back.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static void online() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds, so that Volley's answers are delivered. */
    protected static void waitFor(BooleanSupplier condition) {
        // Waits up to 10000 ms. Each round runs the queued main-looper tasks and then sleeps 20
        // ms, so a condition that never holds fails with timed out after about 500 rounds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of silently ending the wait.
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so one that becomes true in the last
        // round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume, so its views exist when this
        // returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The dashboard as a teacher's login leaves it: the login prefs hold the teacher's id and name. */
    protected static TeacherDashboardActivity dashboard(String teacherId) {
        // commit stores the id and name before the dashboard starts, so the new screen can read
        // them. The name is the same for every id.
        app().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("teacherID", teacherId).putString("name", "Anita Rao").commit();
        return start(TeacherDashboardActivity.class, new Intent());
    }

    protected static Intent nextStarted() {
        // Each call removes the intent it returns, so tests also call it just to skip an intent
        // they don't check. It returns null when none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The id of the drawable an ImageView shows. */
    protected static int drawableOf(View image) {
        // Compares by resource id, because the shadow drawable records the resource it was created
        // from.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    protected static View row(RecyclerView list, int position) {
        // A RecyclerView binds rows only after measure and layout, so the list is laid out at 1080
        // by 1920 first. A position beyond the rows that fit has no holder, and the itemView call
        // then fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
