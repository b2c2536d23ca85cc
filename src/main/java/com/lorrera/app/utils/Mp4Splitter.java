package com.lorrera.app.utils;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.lorrera.app.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Splits an mp4 file into a given number of pieces of equal length
 */
public class Mp4Splitter {
    /**
     * Cuts the file into numberOfFiles pieces of lengthInMillis each. They are written to
     * outputDirectory and returned in order.
     */
    public static List<File> splitFile(final File inputFile, final File outputDirectory, long lengthInMillis, int numberOfFiles) throws IOException {
        final long start = System.currentTimeMillis();
        final DataSource dataSource = new FileDataSourceImpl(inputFile);

        final List<Track> tracks = MovieCreator.build(dataSource).getTracks();
        final List<Movie> movies = new ArrayList<>();

        final List<File> newFiles = new ArrayList<>();

        final double[] startTime = new double[numberOfFiles];
        final double[] endTime = new double[numberOfFiles];

        //Set the start and end times for the pieces
        for (int i = 0; i < startTime.length; i++) {
            // Integer division truncates to whole seconds. With 2500 ms, starts are 0, 2, 5 and
            // ends are 2, 4, 7, so pieces can drift apart from the requested length.
            startTime[i] = ((i * lengthInMillis) / 1000L);
            endTime[i] = (startTime[i] + (lengthInMillis / 1000L));
            Logger.info("[MP4Utils] Piece {} - Start time calculated: {}", i, startTime[i]);
            Logger.info("[MP4Utils] Piece {} - End time calculated: {}", i, endTime[i]);
        }

        boolean timeCorrected = false;

        // Here we try to find a track that has sync samples. Since we can only start decoding
        // at such a sample, we would like to find a different start point on those split pieces.
        for (Track track : tracks) {
            // Don't have to process the startTime if
            // 1. no sync sample defined.
            // 2. startTime has already been corrected by another track with sync sample.
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                // Only one track may move the cut points. A second track with sync samples aborts
                // the whole split.
                if (timeCorrected) {
                    // This exception here could be a false positive in case we have multiple tracks
                    // with sync samples at exactly the same positions. E.g. a single movie containing
                    // multiple qualities of the same video (Microsoft Smooth Streaming file)
                    throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                }

                for (int i = 0; i < startTime.length; i++) {
                    // Decoding can only begin at a sync sample. So starts move back to the latest
                    // sync time not after them, and ends move forward to the first sync time after
                    // them.
                    startTime[i] = findSyncTime(track, startTime[i], false);
                    endTime[i] = findSyncTime(track, endTime[i], true);
                }
                timeCorrected = true;
            }
        }

        for (int i = 0; i < startTime.length; i++) {
            final Movie movie = new Movie();
            for (Track track : tracks) {
                int currentSample = 0;
                double currentTime = 0;
                double lastTime = -1;
                long startSample = -1;
                long endSample = -1;

                for (int j = 0; j < track.getSampleDurations().length; j++) {
                    long delta = track.getSampleDurations()[j];


                    // startSample ends as the last sample starting at or before startTime, and
                    // endSample as the last starting at or before endTime. The currentTime >
                    // lastTime test skips zero-duration samples, whose start time has not
                    // advanced.
                    if (currentTime > lastTime && currentTime <= startTime[i]) {
                        // current sample is still before the new starttime
                        startSample = currentSample;
                    }
                    if (currentTime > lastTime && currentTime <= endTime[i]) {
                        // current sample is after the new start time and still before the new endtime
                        endSample = currentSample;
                    }
                    lastTime = currentTime;
                    // Durations are in timescale units, and dividing converts them to seconds, the
                    // unit of startTime.
                    currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                    currentSample++;
                }
                Logger.info("[MP4Utils] Piece {} - Got start time {} and end time {}", i, startSample, endSample);
                movie.addTrack(new CroppedTrack(track, startSample, endSample));

            }
            movies.add(movie);
        }

        for (int i = 0; i < movies.size(); i++) {
            final Movie movie = movies.get(i);
            final Container container = new DefaultMp4Builder().build(movie);
            // Example: for input "clip.mp4", piece 0 is written as "clip.mp4_0.mp4".
            final String path = outputDirectory.getPath().concat("/").concat(String.format(Locale.getDefault(), "%s_%d.mp4", inputFile.getName(), i));

            FileOutputStream fos;
            fos = new FileOutputStream(path);
            FileChannel fileChannel = fos.getChannel();
            container.writeContainer(fileChannel);
            fileChannel.close();
            fos.close();

            final File outputFile = new File(path);
            if (!outputFile.exists()) {
                Logger.warn("[MP4Utils] Split file for index: " + i + " does not exist! Path: " + path);
            } else {
                Logger.info("[MP4Utils] File exists. Path: {}", path);
            }

            newFiles.add(outputFile);
        }
        final long end = System.currentTimeMillis();
        dataSource.close();
        Logger.info("[MP4Utils] Splitting files took {}ms", (end - start));
        return newFiles;
    }

    /**
     * For next=false, returns the latest sync time not after time, or 0 if none is earlier. For
     * next=true, returns the first sync time strictly after time. When time is at or past the last
     * sync sample, both return that last sync time.
     */
    private static double findSyncTime(Track track, double time, boolean next) {
        final double[] syncSampleTimes = new double[track.getSyncSamples().length];
        long currentSample = 0;
        double currentTime = 0;
        for (int i = 0; i < track.getSampleDurations().length; i++) {
            final long delta = track.getSampleDurations()[i];

            // binarySearch needs the sync sample numbers sorted. The index it finds is also the
            // slot in syncSampleTimes, which keeps the times in ascending order.
            if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
                // samples always start with 1 but we start with zero therefore +1
                syncSampleTimes[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
            }
            currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
            currentSample++;

        }
        double previous = 0;
        for (double timeOfSyncSample : syncSampleTimes) {
            if (timeOfSyncSample > time) {
                return next ? timeOfSyncSample : previous;
            }
            previous = timeOfSyncSample;
        }
        return syncSampleTimes[syncSampleTimes.length - 1];
    }
}
