package com.hp.ifc.ext.imp;

import java.io.File;
import java.io.FileWriter;

/**
 * One master chops the XML into chunk files in the shared folder. The master and any servants then
 * each lock and parse chunks from that folder until none are left.
 */
public class AppImpConcurrentTaskParser extends AppImpTaskParser {
    public static final String REVISION = "$Revision: 4 $";

    public void parse() {
        // Both loops read state, so it is set before branching.
        state = task.getState();
        try {
            // Initializing
            if (task.isMaster()) {
                state.setXmlStartTime();
                // Read the xml header and size information
                task.getXmlFileHandler().parseHeader();
                parseConcurrentMaster();
            }
            else {
                parseConcurrentServant();
            }
        }
        finally {
            // Only the master stops the parser, and it does so even when parsing throws. A servant
            // ends through stopServant.
            if (task.isMaster()) {
                stopParser();
            }
        }
    }

// ***************************************************************************
    
    public void stopParser() {
        // The parser is stopped first, and then servants are signalled if the task asks for it.
        super.stopParser();
        // Stop all servants is we are asked to
        if (task.getStopServants()) {
            stopServants();
        }
    }   
    
// ***************************************************************************

    private void parseConcurrentMaster() {
        // Zero means no timeout window is running. It is reset whenever this process parses a
        // chunk.
        long lTimeOutStart = 0;

        // Chop up the master file into chunk files
        task.getXmlFileHandler().chopWholeXmlFile();

        // Any error recorded in the state ends the loop.
        while (state.noErrorsIssued()) {
            // See if the pause switch file has been set to temporarily pause
            // the import. 
            if (tryToParseChunk()) {
                // A chunk was processed, try the next one
                lTimeOutStart = 0;
            }
            else {
                // Nothing could be locked and no .XML file remains, so every chunk is finished.
                // Otherwise chunks still exist but are locked by servants.
                if (sharedFolderEmpty()) {
                    // All chunks have been parsed, stop the master
                    stopParser();
                    break;
                }
                else {
                    // The returned start time is carried over, so the timeout counts from the
                    // first idle poll.
                    lTimeOutStart = checkTimeOut(lTimeOutStart);
                    // Wait until the poll time has expired, a servant has probably
                    // started to process a currently locked chunk file. This chunk
                    // file may contain errors and new .XML chunk files may become
                    // available for processing.
                    pauseForPoll();
                }
            }
        }
    }

// ***************************************************************************

    private void parseConcurrentServant() {
        while (state.noErrorsIssued()) {
            if (tryToParseChunk()) {
                // Do nothing, just try to process another chunk
            }
            else {
                // The servant stops running when the file 'ended.txt' exists
                // in this folder
                File endFile = new File(task.getSharedFolder() + "ended.txt");
                // The listener count is static and shared by every state, so a servant with no
                // listeners left stops even without ended.txt.
                if (endFile.exists() || (AppImpState.getListenerCount() == 0)) {
                    // We have parsed and imported all the chunks we can for this
                    // task. Stop the servant
                    stopServant();
                    break;
                }
                pauseForPoll();
            }
        }
    }

// ***************************************************************************

    /*
     * Tries to parse a single chunk
     *
     * Returns true if a chunk was processed, false otherwise.
     *
     */
    private boolean tryToParseChunk() {
        // Check for pause switch
        File pauseSwitch = new File(task.getSharedFolder(), "pause.txt");
        // A file that exists stands for pause requested
        if (pauseSwitch.exists()) {
            // This blocks until pause.txt is removed. A pause of 125 s is logged as 2 min and 5 s.
            long startTime = System.currentTimeMillis();
            task.getLogHandler().writeLog("Enter pause mode");
            while (pauseSwitch.exists()) {
                pauseForPoll();
            }
            long runTime = (System.currentTimeMillis() - startTime) / 1000;
            task.getLogHandler().writeLog("Exit pause mode (after " +
                runTime / 60 + " min and " +
                runTime % 60 + " s");
        }

        // Null means no chunk is free. Settings are reloaded for each chunk before it is parsed.
        File curChunkFile = task.getXmlFileHandler().lockChunkFile(task.getSharedFolder());
        if (curChunkFile != null) {
            // A chunk was found. Load the settings for the current task.
            task.loadSettings(access);
            // Parse the chunk
            parseChunk(curChunkFile);
            return true;
        }
        else {
            return false;
        }
    }

// ***************************************************************************

    /*
     * Pause using the user defined poll time
     *
     */
    private void pauseForPoll() {
        try {
            // Wait for the period defined between polls to the directory. At the same time
            // make the importer responsive to screen updates. The sleep is interrupted every
            // 100 ms to update the screen
            int pollTime = task.getPollTime();
            // The loop sleeps pollTime/100 - 1 times, e.g. 9 steps of 100 ms for a poll time of
            // 1000. An interrupt ends the pause early without notice.
            for (int i = 1; i < pollTime / 100; i++) {
                state.forceScreenUpdate();
                Thread.sleep(100);
            }
        }
        catch (InterruptedException e) {
        }
    }

// ***************************************************************************
    
    /*
    * Returns true when no .XML chunk files are left in the shared folder;
    * other files in the folder are ignored.
    */
    private boolean sharedFolderEmpty() {
        String[] files = (new File(task.getSharedFolder())).list();
        int fileLength = files.length;
        boolean empty = true;
        for (int i = 0; i < fileLength; i++) {
            // The extension match ignores case, so .xml and .XML both count as pending chunks.
            if (files[i].toUpperCase().endsWith(".XML")) {
                empty = false;
                break;
            }
        }
        return empty;
    }

// ***************************************************************************

    private long checkTimeOut(long initTime) {
        // Once the servant timeout has passed since the start time, every locked chunk is moved to
        // the error directory with reason time_out and unlocked. initTime is returned unchanged,
        // so later idle polls keep sweeping until a chunk is parsed here.
        AppImpXmlFileHandler xmlFileHandler = task.getXmlFileHandler();

        // record the start time
        if (initTime == 0) {
            initTime = System.currentTimeMillis();
        }

        // check whether time expired
        if ((System.currentTimeMillis() - initTime) >
            (task.getServantTimeout() * 1000)) {
            // move the file from any servant
            File lockedChunkFile =
                xmlFileHandler.getLockedChunkFile(task.getSharedFolder());
            // Rechecks after each move until no locked chunk remains.
            while (lockedChunkFile != null) {
                // Now move the file and write the log
                xmlFileHandler.moveChunkFileToErrorDir(lockedChunkFile, "time_out");
                // Un-lock the XML chunk file
                xmlFileHandler.unlockChunkFile(lockedChunkFile);
                lockedChunkFile =
                    xmlFileHandler.getLockedChunkFile(task.getSharedFolder());
            }
        }
        return initTime;
    }

// ***************************************************************************

    /* 
    * Creates a file that notifies the servants that we're done and then waits twice the pollTime and
    * attempts to remove the file again.
    *
    */
    private void stopServants() {
        try {
            // ended.txt is the signal that parseConcurrentServant polls for.
            File endFile = new File(task.getSharedFolder() + "ended.txt");
            FileWriter endFileWriter = new FileWriter(endFile);
            endFileWriter.write("stop servants");
            endFileWriter.close();
            // Waiting two poll periods gives every polling servant a chance to see the file. It is
            // then deleted so that a later run does not stop at once.
            Thread.sleep(task.getPollTime()*2);
            endFile.delete();
        }
        catch (Exception e) {
            // Any failure here is reported only as a warning and does not stop the master.
            task.getErrorHandler().processWarning("Unable to stop servants:" +
                ImportXmlCim.lineSep + e.getMessage());
        }
    }

// ***************************************************************************

    /*
    * Stops the servant
    *
    */
    private void stopServant() {
        // A servant only logs its ending; the master's stopParser is not called here.
        task.getLogHandler().logEnding();
    }


    
}
