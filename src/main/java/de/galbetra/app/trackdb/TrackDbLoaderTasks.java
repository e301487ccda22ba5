/*
 * Starts the background loaders that fill one shared TrackDb and acts as their common listener.
 * Track additions are passed straight through to the caller's listener. The end of loading is
 * passed on only once every registered task reports finished, and at that point the database is
 * handed to the app context. The blog loader may then ask for a reload from the web, which starts
 * fresh loaders on a new database seeded with the own tracks.
 */
package de.galbetra.app.trackdb;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.galbetra.app.util.ContextWrapper;

import java.util.HashSet;
import java.util.Set;

/**
 * TrackDB Ladeprozess.
 * 
 */
public class TrackDbLoaderTasks implements TrackDbLoaderListener
{
    private AbstractTrackDbLoader albostTrackDbLoaderTask;

    private AbstractTrackDbLoader galbetraTrackDbLoaderTask;

    private final TrackDbLoaderListener listener;

    /**
     * Tasks whose completion trackDbLoaded waits for; cleared once all are finished.
     */
    private final Set<AbstractTrackDbLoader> tasks;

    private final ContextWrapper context;


    private TrackDbLoaderTasks(TrackDbLoaderListener theListener, ContextWrapper theContext)
    {
        this.tasks = new HashSet<>();
        this.listener = theListener;
        this.context = theContext;
    }


    /**
     * Each call uses a new instance, so the task sets of separate loads do not mix.
     */
    public static void loadTrackDb(TrackDbLoaderListener theListener, final ContextWrapper theContext,
                                   boolean theFromWeb)
    {
        TrackDbLoaderTasks aTasks = new TrackDbLoaderTasks(theListener, theContext);
        aTasks.loadTrackDb(theFromWeb);
    }


    private void loadTrackDb(boolean theFromWeb)
    {
        TrackDb aDb = new TrackDb();
        if (theFromWeb) {
            this.galbetraTrackDbLoaderTask = new GalbetraTrackDbLoaderFromWebTask(aDb, this, this.context);
        }
        else {
            this.galbetraTrackDbLoaderTask = new GalbetraTrackDbLoaderTask(aDb, this, this.context);
        }
        this.tasks.add(this.galbetraTrackDbLoaderTask);
        OwnTrackDbLoaderTask ownTrackDbLoaderTask = new OwnTrackDbLoaderTask(aDb, this, this.context);
        this.tasks.add(ownTrackDbLoaderTask);
        /*
         * AlbOst-Datenbank
         */
        SharedPreferences aPreferences = PreferenceManager.getDefaultSharedPreferences(this.context.getActivityContext());
        String aPwd = aPreferences.getString("alb_ost_pwd", "");
        // The second database is loaded only when the stored preference holds the expected value.
        if ("<alb-ost-password>".equals(aPwd)) {
            if (theFromWeb) {
                this.albostTrackDbLoaderTask = new AlbOstTrackDbLoaderFromWebTask(aDb, this, this.context);
            }
            else {
                this.albostTrackDbLoaderTask = new AlbOstTrackDbLoaderTask(aDb, this, this.context);
            }
            // Every task is put into the set before any of them starts, so an early finish cannot
            // pass the completion check while other tasks are still missing from the set.
            this.tasks.add(this.albostTrackDbLoaderTask);
            this.albostTrackDbLoaderTask.execute();
        }
        /*
         * Die übrigen Ladeprozesse starten
         */
        this.galbetraTrackDbLoaderTask.execute();
        ownTrackDbLoaderTask.execute();
    }


    @Override
    public void trackAddedToTrackDb(Track theTrack)
    {
        this.listener.trackAddedToTrackDb(theTrack);
    }


    @Override
    public void trackDbLoaded(TrackDb theDb)
    {
        // Called by each task as it ends; only the last one to finish passes the check.
        boolean anAllTasksFinished = true;
        for (final AbstractTrackDbLoader aTask : this.tasks) {
            anAllTasksFinished &= aTask.isFinished();
        }
        if (anAllTasksFinished) {
            this.tasks.clear();
            /*
             * Wenn 'reloadFromWeb' gesetzt ist, werden die Daten jetzt vom Server nachgeladen
             * Die eigenen Tracks bleiben erhalten.
             */
            if (this.galbetraTrackDbLoaderTask.isToReloadFromWeb()) {
                // Own tracks are copied into a new database and reported again; the own-tracks
                // loader is not rerun.
                TrackDb aDb = new TrackDb();
                for (Track aTrack : theDb.getOwnTrackDb()) {
                    aDb.addTrack(aTrack);
                    this.listener.trackAddedToTrackDb(aTrack);
                }
                this.galbetraTrackDbLoaderTask = new GalbetraTrackDbLoaderFromWebTask(aDb, this, this.context);
                // The reload tasks are the only ones in the cleared set, so the next completion
                // check waits just for them.
                this.tasks.add(this.galbetraTrackDbLoaderTask);
                if (this.albostTrackDbLoaderTask != null) {
                    this.albostTrackDbLoaderTask = new AlbOstTrackDbLoaderFromWebTask(aDb, this, this.context);
                    this.tasks.add(this.albostTrackDbLoaderTask);
                    this.albostTrackDbLoaderTask.execute();
                }
                this.galbetraTrackDbLoaderTask.execute();
            }
            
            // The current database is handed on even when a reload has just been started.
            this.context.getATContext().setTrackDb(theDb);
            this.listener.trackDbLoaded(theDb);
        }
    }
}
