package testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// C#'s side of an events interface: records each event as "Name(arg, ...)"
public class RecordedEvents {
    public final List<String> events = new ArrayList<>();

    public <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            String list = Arrays.deepToString(args);
            synchronized (events) {
                events.add(method.getName() + "(" + list.substring(1, list.length() - 1) + ")");
            }
            return null;
        }));
    }

    // runs the main looper until an event of that name has come (from it or from another thread), then takes it
    public String await(String name) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) {
                for (String event : events) {
                    if (event.startsWith(name + "(")) {
                        events.remove(event);
                        return event;
                    }
                }
            }
            Thread.yield();
        }
        fail("no " + name + " in " + events);
        return null;
    }
}
