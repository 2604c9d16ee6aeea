package moviemanager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.FrameworkUtil;

/**
 * Test runner inside the framework: starts the real application and, on a second thread, runs every *Test
 * class of this fragment against it (StartTest first), then closes the workbench. A restart the program
 * asks for starts the application again, as the launcher does. Prints "N passed, N failed".
 */
public class TestApplication implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		final Result[] result = new Result[1];
		Thread runner = new Thread(() -> {
			try {
				UI.waitForWorkbench();
				result[0] = new JUnitCore().run(testClasses());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				UI.closeWorkbench();
			}
		}, "tests");
		runner.start();
		Object exit;
		do {
			exit = new Application().start(context);
		} while (exit == IApplication.EXIT_RESTART && runner.isAlive());
		runner.join();
		if (result[0] == null) {
			System.out.println("0 passed, 1 failed");
			return 1;
		}
		for (Failure f : result[0].getFailures())
			System.out.println("FAILED " + f.getTestHeader() + "\n" + f.getTrace());
		int failed = result[0].getFailureCount();
		System.out.println((result[0].getRunCount() - failed) + " passed, " + failed + " failed");
		return failed == 0 ? IApplication.EXIT_OK : Integer.valueOf(1);
	}

	private static Class<?>[] testClasses() throws ClassNotFoundException {
		List<String> names = new ArrayList<String>();
		Enumeration<URL> entries = FrameworkUtil.getBundle(TestApplication.class).findEntries("moviemanager", "*Test.class", true);
		while (entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			names.add(path.substring(1, path.length() - 6).replace('/', '.'));
		}
		Collections.sort(names);
		names.remove(StartTest.class.getName());
		names.add(0, StartTest.class.getName());
		String only = System.getProperty("tests.only");
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (String name : names)
			if (only == null || name.contains(only))
				classes.add(Class.forName(name));
		return classes.toArray(new Class<?>[0]);
	}

	public void stop() {
		UI.closeWorkbench();
	}
}
