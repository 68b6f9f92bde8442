/*
 * Plans the parts of an upload in stages. onProgress hands out extra UploadPart objects as
 * reported progress crosses 33 and then 66, and buildSegments returns the part list, which always
 * ends with part 1. Each planned part takes the next index and records the file length as
 * lastOffset and its progress figure as lastEnd, so the next part is built from the previous one.
 * File length is read again on each call from a File built from the Uri string.
 */
package io.rong.imlib.filetransfer.upload2;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SegmentPlanner {
    private final Uri uri;
    private final String fileName;
    private boolean firstSegmentPlanned;
    private boolean secondSegmentPlanned;
    /**
     * Index 1 is kept for the part made in buildSegments, so planned parts count up from 2.
     */
    private int nextIndex = 2;
    /**
     * Zero means no part has been planned yet, and both buildSegments and onProgress branch on
     * that.
     */
    private long lastOffset;
    private int lastEnd;

    public SegmentPlanner(Uri uri, String fileName) {
        this.uri = uri;
        this.fileName = fileName;
    }

    public List<UploadPart> buildSegments() {
        List<UploadPart> parts = new ArrayList<>();
        long fileLength = new File(uri.toString()).length();
        UploadPart p1;
        // With nothing planned, the list holds only part 1, running from 0 to the full length.
        // Otherwise a closing segment is added first, followed by a part 1.
        if (lastOffset == 0) {
            p1 = new UploadPart(uri, fileName, 1, 0, fileLength,55);
        } else {
            UploadPart p2 = createSegment(fileLength,50);
            parts.add(p2);
            p1 = new UploadPart(uri, fileName, 1, 0, 5 * 1024 * 1024,5);
        }
        parts.add(p1);
        return parts;
    }

    public UploadPart onProgress(int percent) {
        // This branch is tested first, so a first call with 70 still lands here. The 66 branch is
        // reached only on a later call, once this flag is set.
        if (percent >= 33 && !firstSegmentPlanned) {
            firstSegmentPlanned = true;
            long fileLength = new File(uri.toString()).length();
            if (fileLength > 10 * 1024 * 1024) {
                // Integer math halves the percent, so 40 gives 20.
                int end = 5 * percent / 10;
                return createFirstSegment(fileLength,end);
            }
        } else if (percent >= 66 && !secondSegmentPlanned) {
            secondSegmentPlanned = true;
            long fileLength = new File(uri.toString()).length();
            if (lastOffset == 0 && fileLength > 10 * 1024 * 1024) {
                int end = 5 * percent / 10;
                return createFirstSegment(fileLength,end);
            } else if (lastOffset != 0 && fileLength > 15 * 1024 * 1024) {
                int end = 5 * percent / 10;
                return createSegment(fileLength,end);
            }
        }
        return null;
    }

    private UploadPart createFirstSegment(long start,int end) {
        UploadPart p = new UploadPart(uri, fileName, nextIndex, 5 * 1024 * 1024, start,end);
        lastOffset = start;
        ++nextIndex;
        lastEnd = end;
        return p;
    }

    private UploadPart createSegment(long start,int end) {
        // The last argument is the progress gained since the previous part, so end 35 after
        // lastEnd 20 gives 15.
        UploadPart p = new UploadPart(uri, fileName, nextIndex, lastOffset, start,end-lastEnd);
        lastOffset = start;
        ++nextIndex;
        lastEnd = end;
        return p;
    }
}
