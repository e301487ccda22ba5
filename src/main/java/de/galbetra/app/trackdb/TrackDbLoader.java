/*
 * Reads track databases from XML files and keeps the own tracks in step with the .gpx files of a
 * folder. loadTrackDb runs a SAX parse with TrackDbHandler. loadOwnTracks first loads the stored
 * own-track database, then matches each .gpx file against it by track URL. It creates tracks for
 * unknown files, drops tracks whose file is gone, and rewrites the database file when anything
 * changed.
 */
package de.galbetra.app.trackdb;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class TrackDbLoader
{
    public static final String OWN_TRACK_DB_FILE_NAME = "trackDb.xml";

    private void fireTrackAdded(Track theTrack, TrackDbLoaderListener theListener)
    {
        if (theListener != null) {
            theListener.trackAddedToTrackDb(theTrack);
        }
    }


    /**
     * Linear search by the exact string form of the track URL, which for own tracks is the file
     * URI as built in loadOwnTracks.
     */
    private Track getOwnTrack(List<Track> theTracks, String theTrackUrl)
    {
        for (Track aTrack : theTracks) {
            if (aTrack.getTrackUrl().toString().equals(theTrackUrl)) {
                return aTrack;
            }
        }
        return null;
    }


    /**
     * The stored tracks are loaded without a listener, so they are only reported later, when they
     * are matched to a file. If parsing fails, every own track added so far is removed and the
     * file is deleted, so all .gpx files are then treated as new. The file is returned even when
     * it does not exist, so the later save can create it.
     */
    private File loadOwnTracksFromFile(TrackDb theDb, File theFilesDir)
    {
        File aTrackDbFile = new File(theFilesDir, OWN_TRACK_DB_FILE_NAME);
        if (aTrackDbFile.exists()) {
            try {
                loadTrackDb(theDb, aTrackDbFile, true, null);
            }
            catch (Exception e) {
                TrackSearchParameter aParameter = new TrackSearchParameter();
                aParameter.ownOnly = true;
                List<Track> aTracks = theDb.search(aParameter);
                for (Track aTrack : aTracks) {
                    theDb.removeTrack(aTrack);
                }
                aTrackDbFile.delete();
            }
        }
        return aTrackDbFile;
    }

    /**
     * Lädt die Datenbank des Blogs
     */
    public void loadGalbetraTrackDb(TrackDb theDb, File theTrackDbFile, TrackDbLoaderListener theListener)
                            throws IOException, ParserConfigurationException, SAXException
    {
        loadTrackDb(theDb, theTrackDbFile, false, theListener);
    }


    public void loadOwnTracks(TrackDb theDb, File theFilesDir, TrackDbLoaderListener theListener)
                            throws IOException
    {
        File aTrackDbFile = loadOwnTracksFromFile(theDb, theFilesDir);
        TrackSearchParameter aParameter = new TrackSearchParameter();
        aParameter.ownOnly = true;
        // Working list of stored own tracks. Each one found on disk is taken out, so what remains
        // afterwards has no file.
        List<Track> aTracks = theDb.search(aParameter);
        /*
         * alle GPX-Dateien im Files-Ordner ermitteln
         */
        File[] aFiles = theFilesDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile() && pathname.getName().endsWith(".gpx");
            }
        });
        List<Track> aNewTracks = new ArrayList<>();
        boolean aHasChanged = false;
        for (File aFile : aFiles) {
            Track aTrack = getOwnTrack(aTracks, aFile.toURI().toURL().toString());
            if (aTrack != null) {
                aTracks.remove(aTrack);
                // Known tracks are reported at once; new ones only after all files are scanned and
                // the tracks are in the database.
                fireTrackAdded(aTrack, theListener);
            }
            else {
                aTrack = new Track();
                String aName = aFile.getName();
                // Strips the four-character ".gpx" suffix: "ridge.gpx" becomes "ridge".
                aName = aName.substring(0, aName.length() - 4);
                aTrack.setName(aName);
                aTrack.setTrackUrl(aFile.toURI().toURL());
                aTrack.setOwnTrack(true);
                try {
                    new TrackLoader().loadTrack(aTrack, aFile);
                }
                catch (Exception ex) {
                    ex.getMessage();
                    // Ladefehler werden ignoriert, der Track wird trotzdem aufgenommen
                }
                aNewTracks.add(aTrack);
                aHasChanged = true;
            }
        }
        /*
         * alle neuen Tracks in die DB aufnehmen
         */
        for (Track aTrack : aNewTracks) {
            theDb.addTrack(aTrack);
            fireTrackAdded(aTrack, theListener);
        }
        /*
         * alle übrigen Tracks, die nicht im Files-Ordner gefunden wurden, müssen aus der DB gelöscht werden
         */
        for (Track aTrack : aTracks) {
            theDb.removeTrack(aTrack);
        }
        // The file is rewritten only when a track was added or removed, and it holds only own
        // tracks.
        if (aHasChanged || aTracks.size() > 0) {
            // Aktualisierte DB wegschreiben
            TrackDbSaver.saveDb(theDb.getOwnTrackDb(), aTrackDbFile);
        }
    }


    /**
     * The stream is closed in the finally block whether or not the parse fails; exceptions from
     * the handler reach the caller.
     */
    void loadTrackDb(TrackDb theDb, File theTrackDbFile, boolean theIsOwnTrackDb, TrackDbLoaderListener theListener)
                            throws IOException, ParserConfigurationException, SAXException
    {
        // Lade die XML-Datenbank
        BufferedInputStream aStream = new BufferedInputStream(new FileInputStream(theTrackDbFile));
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(aStream,
                                                                new TrackDbHandler(theDb, theIsOwnTrackDb, theListener));
        }
        finally {
            aStream.close();
        }
    }
}
