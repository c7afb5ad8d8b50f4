// Stand-in for the Play Games client, under the names GOGC calls. A task, always completed successfully.
package l3;

public class h_2<T> {

    private final T result;

    public h_2(T result) {
        this.result = result;
    }

    /** Whether the task succeeded. */
    public boolean n() {
        return true;
    }

    /** The task's result. */
    public T k() {
        return result;
    }

    /** Calls the listener with this task. */
    public void c(d_2<T> listener) {
        listener.a(this);
    }

    /** Calls the listener with the result. */
    public void f(f_2<T> listener) {
        listener.a(result);
    }
}
