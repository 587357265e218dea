/*
 * Runs StudentPlanner under Robolectric from the package's launch intent and drives it the way a
 * user and its web page would. Taps go through real button clicks, while page calls go through the
 * WebView's registered ButtonManager interface on a background thread. Each outcome is read back
 * as a bit mask of the buttons showing their 'on' skin, together with the last URL the WebView
 * loaded. Every test gets a freshly set-up activity from launch().
 */
package couk.mmtdigital.studentplanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StudentPlannerTest {
    /**
     * BTNS, ON and EVENTS are parallel by index: button i, the drawable it wears when lit, and the
     * page event its tap triggers.
     */
    private static final int[] BTNS = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5};
    private static final int[] ON = {R.drawable.setup_skin_on, R.drawable.mybudget_skin_on,
            R.drawable.manager_skin_on, R.drawable.tips_skin_on, R.drawable.more_skin_on};
    private static final String[] EVENTS = {"goToSetup", "goToMyBudget", "goToManager", "goToTips", "goToMore"};

    private Intent launcher;
    private ActivityController<StudentPlanner> controller;
    private StudentPlanner app;
    private WebView web;

    @Before
    public void launch() {
        // Resolving the intent through the package manager also checks that the manifest marks
        // StudentPlanner as the launcher activity, as the first test asserts.
        launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("couk.mmtdigital.studentplanner");
        // setup() takes the activity through create, start and resume before any test runs.
        controller = Robolectric.buildActivity(StudentPlanner.class, launcher).setup();
        app = controller.get();
        web = (WebView) app.findViewById(R.id.appView);
    }

    /** The buttons that wear their 'on' skin, bit 0 for btn1. */
    private int lit() {
        int lit = 0;
        for (int i = 0; i < 5; i++) {
            // Drawables loaded from one resource share a ConstantState, so an identity match shows
            // which skin a button wears; only btn3 lit gives 1 << 2 = 4.
            Object on = app.getResources().getDrawable(ON[i]).getConstantState();
            lit |= app.findViewById(BTNS[i]).getBackground().getConstantState() == on ? 1 << i : 0;
        }
        return lit;
    }

    /** Calls ButtonManager on a bridge thread as the page's script does, then lets the main looper run. */
    private void page(String method, Object... args) throws Exception {
        Object bm = shadowOf(web).getJavascriptInterface("ButtonManager");
        for (Method m : bm.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                // Only annotated methods are reachable from page script, so each matching method
                // must carry the annotation.
                assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
                m.setAccessible(true);
                // Running the call on another thread mimics the JavaScript bridge; get() waits for
                // it and rethrows any failure as an ExecutionException.
                FutureTask<Object> call = new FutureTask<>(() -> m.invoke(bm, args));
                int before = lit();
                new Thread(call).start();
                call.get();
                // An unchanged mask before the looper runs shows that the interface posts its view
                // changes to the main thread instead of making them on the calling thread.
                assertEquals("views change on the main thread only", before, lit());
            }
        }
        // Idling the main looper runs the posted view updates so that callers can assert on them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherLoadsIndexAndShowsBarOncePageFinished() {
        assertEquals(StudentPlanner.class.getName(), launcher.getComponent().getClassName());
        assertEquals("file:///android_asset/www/index.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("ButtonManager"));
        View bar = app.findViewById(R.id.RelativeLayout01);
        // The button bar stays hidden until the WebViewClient reports that the page has finished
        // loading.
        assertNotEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void tapSendsEventAndLightsOnlyThatButton() {
        for (int i = 0; i < 5; i++) {
            app.findViewById(BTNS[i]).performClick();
            assertEquals("javascript:$('body').trigger('" + EVENTS[i] + "');", shadowOf(web).getLastLoadedUrl());
            // An exact mask such as 4 after the third tap also proves the earlier buttons went
            // back off.
            assertEquals(1 << i, lit());
        }
    }

    @Test
    public void pageResetsButtons() throws Exception {
        app.findViewById(R.id.btn3).performClick();
        page("resetBtns");
        assertEquals(0, lit());
    }

    @Test
    public void pageLightsButtonOneToFiveOnly() throws Exception {
        // n = 0 and n = 6 fall outside 1..5 and must light nothing, while n = 3 must give 1 << 2 =
        // 4.
        for (int n = 0; n <= 6; n++) {
            // Resetting first keeps the previous iteration's lit button out of the mask.
            page("resetBtns");
            page("setBtn", n);
            assertEquals(n >= 1 && n <= 5 ? 1 << (n - 1) : 0, lit());
        }
    }

    @Test
    public void rotationKeepsActivityAndTellsPage() {
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        // The same instance means the activity handles the orientation change itself instead of
        // being recreated, and 2 is ORIENTATION_LANDSCAPE passed to the page.
        assertSame(app, controller.get());
        assertEquals("javascript:$('body').trigger('isRotating', 2);", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void trackballEventsAreConsumed() {
        assertTrue(app.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0)));
    }

    @Test
    public void leavingFinishes() {
        // Pausing alone must finish the activity; the stop path then needs a fresh activity
        // because this one is already finishing.
        controller.pause();
        assertTrue(app.isFinishing());
        StudentPlanner stopped = Robolectric.buildActivity(StudentPlanner.class, launcher).setup().stop().get();
        assertTrue(stopped.isFinishing());
    }
}
