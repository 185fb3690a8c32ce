/*
 * Holds app-wide services in static fields and builds most of them on first use. A single
 * DatabaseHolder, created under a lock, feeds the repository, catalog, track repository and Room
 * accessors, and its edit callback marks the backup manager. createRepository, createLocalStore
 * and createPlaybackController return a new object on every call, while the getters cache theirs.
 * The billing client is null until initBillingClient runs.
 */
package com.gartetec.speedadjuster;

import app.tasks.ExecutorTaskRunner;
import app.tasks.TaskRunner;

import app.common.BackgroundExecutor;
import app.common.DiskCache;
import app.common.MemoryCache;

import app.billing.BillingPurchaseManager;
import app.billing.PurchaseManager;

import android.content.Context;

import app.library.CatalogAccess;
import app.library.DefaultPlaybackController;
import app.library.LibraryService;
import app.library.PlaybackController;
import app.library.ProjectStore;

import com.gartetec.speedadjuster.audio.UriAudioSource;
import com.gartetec.speedadjuster.backup.BackupManager;
import com.gartetec.speedadjuster.effects.EffectFactory;
import com.gartetec.speedadjuster.persistence.roomdb.RoomDb;
import com.gartetec.speedadjuster.persistence.roomdb.RoomDbProvider;
import com.gartetec.speedadjuster.playback.SessionFactory;

import app.sollelia.CachingSourceProvider;

import app.db.DatabaseHolder;

/**
 * Provides singleton services used by other Services and Activities.
 */
public abstract class ServiceLocator {

	/**
	 * Built eagerly when the class loads, unlike the lazy fields below.
	 */
	private static final MemoryCache eventBus = new WaveformLruCache();
	private static TaskRunner taskExecutor;
	private static DatabaseHolder databaseHolder;
	private static PurchaseManager billingClient;
	private static BackupManager backupManager;
	private static EffectFactory effectsRegistry;

	/**
	 * Lazy singletons here other than the database holder are not synchronised, so two threads
	 * calling first at once may each build an instance.
	 */
	public static BackupManager getBackupManager(Context context) {
		if (backupManager == null) {
			backupManager = new BackupManager(context);
		}

		return backupManager;
	}

	public static RoomDb getRoomDb(Context context) {
		// The cast relies on RoomDbProvider.create returning a RoomDbProvider.
		return ((RoomDbProvider) buildDatabaseHolder(context)).getDatabase();
	}

	public static EffectFactory getEffectsRegistry(Context context) {
		if (effectsRegistry == null) {
			effectsRegistry = new EffectFactory();
		}

		return effectsRegistry;
	}

	public static PlaybackController createRepository(Context context) {
		DatabaseHolder dbHolder = buildDatabaseHolder(context);
		return new DefaultPlaybackController(dbHolder.getPlaybackDao(), dbHolder.getStateDao());
	}

	public static CatalogAccess createLocalStore(Context context) {
		DatabaseHolder dbHolder = buildDatabaseHolder(context);
		return new CatalogAccess(dbHolder.getCatalogDao());
	}

	/**
	 * Synchronised, so concurrent first calls build one holder. Only the first caller's context is
	 * used.
	 */
	private static synchronized DatabaseHolder buildDatabaseHolder(Context context) {
		if (databaseHolder == null) {
			// The edit callback looks up the backup manager each time it fires.
			databaseHolder = RoomDbProvider.create(
					context, new AudioSourceLoader(context),
					() -> getBackupManager(context).markEdited());
		}
		return databaseHolder;
	}

	public static TaskRunner getTaskExecutor() {
		if (taskExecutor == null) {
			taskExecutor = new ExecutorTaskRunner(new BackgroundExecutor());
		}
		return taskExecutor;
	}

	static void initBillingClient(Context context, String sku, String encodedKey) {
		billingClient = new BillingPurchaseManager(context, sku, encodedKey);
	}

	private static WaveformDiskCache audioEngine;
	private static LibraryService trackRepository;

	static SessionFactory createPlaybackController(Context context) {
		return new CachingSourceProvider(
				new BackgroundExecutor(),
				getAudioEngine(context),
				UriAudioSource.createPlayer(context));
	}

	/**
	 * Does nothing if the engine was never requested.
	 */
	static void releaseAudioEngine() {
		DiskCache audioEngine = ServiceLocator.audioEngine;
		if (audioEngine != null) {
			audioEngine.close();
		}
	}

	public static ProjectStore getTrackRepository(Context context) {
		if (trackRepository == null) {
			// All four DAOs come from the single shared database holder, and the first caller's
			// context builds it.
			trackRepository = new LibraryService(
					buildDatabaseHolder(context).getCatalogDao(),
					buildDatabaseHolder(context).getStateDao(),
					buildDatabaseHolder(context).getLibraryDao(),
					buildDatabaseHolder(context).getPlaybackDao(),
					getTaskExecutor());
		}
		return trackRepository;
	}

	public static MemoryCache getEventBus() {
		return eventBus;
	}

	public static PurchaseManager getBillingClient() {
		return billingClient;
	}

	public static WaveformDiskCache getAudioEngine(Context context) {
		if (audioEngine == null) {
			// Uses the application context, so the cache does not hold on to an activity.
			audioEngine = new WaveformDiskCache(context.getApplicationContext());
		}
		return audioEngine;
	}
}
