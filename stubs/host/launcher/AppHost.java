// Stand-in for the Android launcher, with Robolectric as the host: starts the content server
// replacement, opens the app through its launcher intent, waits until the guide has loaded and
// prints what the profile screen lists, row by row.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		ContentServer server = new ContentServer(new File("stubs/content"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start()));
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Activity activity = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			ListView list = (ListView) activity.findViewById(
					context.getResources().getIdentifier("list_profile", "id", context.getPackageName()));
			waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
			ListAdapter adapter = list.getAdapter();
			System.out.println("Profile (" + (adapter == null ? 0 : adapter.getCount()) + " rows):");
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				List<String> texts = new ArrayList<>();
				collectTexts(adapter.getView(i, null, list), texts);
				System.out.println("  " + String.join(" | ", texts));
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Runs the main looper, 100 ms of the host's clock at a time, while the app's threads work,
	 * until the condition holds or 30 s have passed.
	 */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	public static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
