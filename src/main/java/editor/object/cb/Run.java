package editor.object.cb;

/**
 * Callback interfaces taking one, two or three arguments.
 */
public class Run {
    public interface ICallback<T> {
        void run(T t);
    }

    public interface ICallback2<A, B> {
        void run(A a, B b);
    }

    public interface ICallback3<A, B, C> {
        void run(A a, B b, C c);
    }
}
