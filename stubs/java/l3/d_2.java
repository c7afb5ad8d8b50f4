// Stand-in for the Play Games client, under the names GOGC calls. Told when a task completes.
package l3;

public interface d_2<T> {

    void a(h_2<T> task);
}
