// Stand-in for the part of androidx.room:room-rxjava3 (not served by Maven Central) that the DAOs
// call: a query re-run on the database's query executor at subscription and whenever one of the
// given tables changes; a null result is skipped.
package androidx.room.rxjava3;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteConnection;

import java.util.Set;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;
import kotlin.jvm.functions.Function1;

public final class RxRoom {

    private static final Object NOTHING = new Object();

    private RxRoom() {
    }

    public static <T> Flowable<T> createFlowable(RoomDatabase db, boolean inTransaction,
            String[] tableNames, Function1<SQLiteConnection, T> block) {
        // This stub always uses the query executor, even when inTransaction is true, whereas the
        // library's RxRoom picks the transaction executor in that case.
        Scheduler scheduler = Schedulers.from(db.getQueryExecutor());
        return Flowable.create(emitter -> {
                    InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            emitter.onNext(NOTHING);
                        }
                    };
                    db.getInvalidationTracker().addObserver(observer);
                    emitter.setCancellable(() -> db.getInvalidationTracker().removeObserver(observer));
                    emitter.onNext(NOTHING);
                }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler).unsubscribeOn(scheduler).observeOn(scheduler)
                .flatMapMaybe(x -> Maybe.fromCallable(() -> DBUtil.performBlocking(db, true, inTransaction, block)));
    }

    public static <T> Observable<T> createObservable(RoomDatabase db, boolean inTransaction,
            String[] tableNames, Function1<SQLiteConnection, T> block) {
        return createFlowable(db, inTransaction, tableNames, block).toObservable();
    }
}
