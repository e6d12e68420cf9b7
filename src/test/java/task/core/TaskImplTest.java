package task.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskImplTest {
    private final List<String> calls = new ArrayList<>();

    private void record(String call) {
        calls.add(Looper.myLooper() == Looper.getMainLooper() ? call : call + " off main");
    }

    private TaskImpl listenTo(TaskImpl task) {
        return task.addOnCompleteListener(t -> record("complete"))
                .addOnFailureListener(e -> record("failure " + e.getMessage()))
                .addOnSuccessListener(r -> record("success " + r));
    }

    private List<String> idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return calls;
    }

    @Test
    public void workerResultReachesListenersOnMainLooper() throws Exception {
        TaskImpl task = listenTo(new TaskImpl());
        Thread worker = new Thread(() -> task.setResult("cast"));
        worker.start();
        worker.join();
        assertTrue(calls.isEmpty());
        assertEquals(List.of("complete", "success cast"), idle());
    }

    @Test
    public void failureSkipsSuccessListeners() {
        listenTo(new TaskImpl()).setException(new IllegalStateException("sin cast"));
        assertEquals(List.of("complete", "failure sin cast"), idle());
    }

    @Test
    public void listenerAddedAfterCompletionIsCalled() {
        TaskImpl task = new TaskImpl();
        task.setResult("ya");
        listenTo(task);
        assertEquals(List.of("complete", "success ya"), idle());
    }
}
