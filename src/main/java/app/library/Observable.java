package app.library;

/**
 * Minimal observable value with mapping, composition and subscription.
 */
public interface Observable {
    interface Request {
    }

    interface Observer {
        void accept(Object value);
    }

    interface Transform {
        /**
         * No comportamento padrão, esse método recebe o valor original que o
         * observable produz. O observable mapeado irá emitir o valor aqui
         * computado
         *
         * @param original valor original
         * @return valor mapeado
         */
        Object apply(Object original);
    }

    Observable map(Transform transform);

    Observable compose(final Transform transform);

    void subscribe(final Request request, Observer writer);

    Object getValue();
}
