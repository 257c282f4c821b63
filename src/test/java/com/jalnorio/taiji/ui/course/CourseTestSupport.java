/*
 * Gathers helpers for the course screen tests. signIn logs in through UserService and saves the
 * returned user with EventLogger, so later screens find a signed-in user. course builds a Course
 * from JSON the way the course list parses it, and courseIntent wraps that course as the "course"
 * extra the course screens read. tap and findText let tests act on lists and find views by their
 * text. Everything runs against the Robolectric application returned by app().
 */
package com.jalnorio.taiji.ui.course;

import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevo.base.types.ClientTypes;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.callback.UserService;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.UserInfo;
import com.zaldevo.imooc.logic.util.EventLogger;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** What the course tests share: signing in at the stand-in, a course as the list gives it, finding views. */
public final class CourseTestSupport {
    /**
     * The private constructor keeps this a holder of static helpers only.
     */
    private CourseTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in through the app's login service, as the login screen does. */
    public static void signIn(String loginId) throws Exception {
        // A raw List is used because the listener hands back an untyped list. The AtomicReference
        // lets the callback pass that list to the waiting code, and null means no answer has come
        // yet.
        final AtomicReference<List> result = new AtomicReference<List>();
        // Every account signs in with the same password and the same service, platform and app
        // types. Only loginId changes, for example "taiji" or "teacher".
        new UserService().login(loginId, "123456", ClientTypes.ServiceType.MC_SERVICE_TYPE_APP, "test",
                ClientTypes.PlatformType.MC_PLAT_TYPE_ANDROID, ClientTypes.AppType.MC_APP_TYPE_IMOOC, "",
                new ListLoadListener() {
                    @Override
                    public void onLoaded(ApiResponse response, List list) {
                        result.set(list);
                    }
                }, app());
        waitFor(() -> result.get() != null);
        // The first element is taken as the UserInfo to save, so an empty result list would throw
        // IndexOutOfBoundsException here.
        EventLogger.saveUser((UserInfo) result.get().get(0), app());
    }

    /** A course row as the course list parses it. */
    public static Course course(String id, String name) {
        // id and name are pasted into the JSON unescaped, so they must hold no quote or backslash.
        // The id also goes into the image path, so course("101", ...) gets an image URL ending in
        // course/101.jpg.
        return new Course().fromJson("{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"imageUrl\":"
                + "\"http://elearning.example/learnspace/incoming/course/" + id + ".jpg\"}");
    }

    public static Intent courseIntent(Class<?> screen, Course course) {
        Bundle bundle = new Bundle();
        // The course is stored as a Serializable under the key "course", which is the extra the
        // screens built from this intent read.
        bundle.putSerializable("course", course);
        return new Intent(app(), screen).putExtras(bundle);
    }

    /** Taps row position of the list, as a finger would. */
    public static void tap(ListView list, int position) {
        // The row view comes fresh from the adapter with no convert view, instead of from the
        // laid-out children, so rows beyond the visible ones can be tapped too. position is also
        // passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling afterwards runs whatever the click listener posted, such as starting the next
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first TextView under root whose text is text, or null. */
    public static TextView findText(View root, String text) {
        // The search is depth-first: the root is checked before its children, and the children in
        // index order, so the first match in that order wins. text must not be null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
