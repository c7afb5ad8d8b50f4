// Stand-in for the Play Games client, under the names GOGC calls. Data that a task loads.
package o2;

public class b_2<T> {

    private final T data;

    b_2(T data) {
        this.data = data;
    }

    public T a() {
        return data;
    }
}
