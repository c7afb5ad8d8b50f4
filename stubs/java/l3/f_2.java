// Stand-in for the Play Games client, under the names GOGC calls. Told a task's result when it succeeds.
package l3;

public interface f_2<T> {

    void a(T result);
}
