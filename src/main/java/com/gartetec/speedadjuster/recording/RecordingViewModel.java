/*
 * Binds the application context to the recording service and publishes the service's controller
 * through live data. It posts null when the connection drops or the model is cleared. A bound flag
 * prevents binding twice and prevents unbinding when no binding exists.
 */
package com.gartetec.speedadjuster.recording;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Binds to the recording service and exposes its controller as live data.
 */
public class RecordingViewModel extends AndroidViewModel {

    private MutableLiveData binderLiveData = new MutableLiveData();
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(
                final ComponentName className,
                final IBinder service) {

            if (service == null) return;

            // postValue hands the controller to observers on the main thread, so it arrives
            // asynchronously. bound becomes true only after a non-null binder arrives.
            binderLiveData.postValue(((RecordingService.LocalBinder) service).getController());
            bound = true;
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {

            binderLiveData.postValue(null);
            bound = false;
        }
    };

    public RecordingViewModel(final Application app) {

        super(app);
    }

    /**
     * Unbind from the service and clear the live data.
     */
    private void unbind() {

        if (bound) {

            // Unbinds through the application context, the same context that bind registered the
            // connection with.
            getApplication().unbindService(connection);
            binderLiveData.postValue(null);
        }

        bound = false;
    }

    @Override
    protected void onCleared() {

        super.onCleared();
        unbind();
    }

    void bind() {

        if (bound) return;
        getApplication().bindService(
                new Intent(getApplication(), RecordingService.class),
                connection,
                Context.BIND_AUTO_CREATE);
    }

    public LiveData getBinderLiveData() {

        return binderLiveData;
    }
}
