package de.galbetra.app.trackdb;

/**
 * Interface zur Behandlung von Ereignissen beim (nebenläufigen) Laden eines Tracks.
 */
interface TrackDbLoaderExtendedListener extends TrackDbLoaderListener, LoaderListener
{
    // Nur zusammengesetzt aus zwei Interfaces
}
