/*
 * Turns byte-copy callbacks for one chunk of a larger copy into progress maps sent to onProgress.
 * Running totals live in static fields of CopyProgressState that every reporter shares.
 * lastReportTime throttles updates to one per 500 ms, completedBytes sums the chunks already
 * reported complete, and reportedBytes holds the overall position at the last report.
 * onBytesCopied sends throttled updates with both percentages and a speed. reportCompletion adds
 * the chunk to completedBytes and reports 100%. reportRestart resets the chunk and reports from
 * completedBytes alone.
 */
package unnamed;

import java.util.Locale;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

@SuppressWarnings({"unused", "FieldCanBeLocal", "Indentation",
        "EmptyCatchBlock", "RedundantSuppression", "UseSparseArrays",
        "BooleanMethodIsAlwaysInverted", "ConstantConditions",
        "SuspiciousNameCombination", "BooleanParameter", "UnnecessaryInterfaceModifier",
        "InnerClassMayBeStatic", "StringOperationCanBeSimplified"})
public final class ProgressReporter extends ByteCountListener {
    public final ChunkState chunk;
    public final long totalSize;
    // A multiplier applied to the overall fraction before it becomes a percent: 1.0 lets the total
    // reach 100, while 0.5 caps it at 50.
    public final float totalProgress;

    public final Function1 onProgress;
    // Selects the creating_raw_image title instead of extracting and leaves the speed entry null.
    public final boolean isRawImageProgress;
    public final String fileName;

    public ProgressReporter(
    ChunkState chunk, long totalSize, float totalProgress, Function1 onProgress, boolean isRawImageProgress, String fileName) {
        this.chunk = chunk;
        this.totalSize = totalSize;
        this.totalProgress = totalProgress;
        this.onProgress = onProgress;
        this.isRawImageProgress = isRawImageProgress;
        this.fileName = fileName;
    }

    @Override
    public void onBytesCopied(final long bytesCurrent) {

        long currentTime = System.currentTimeMillis();
        // Calls within 500 ms of the last report return without doing anything; since the
        // timestamp is shared, a report from any reporter also holds back the others.
        long elapsed = currentTime - CopyProgressState.lastReportTime;

        if (elapsed >= 500L) {
            CopyProgressState.lastReportTime = currentTime;
            // The old reportedBytes is read before it is overwritten so that the speed below can
            // use the bytes copied since the previous report.
            long reportedBytes = CopyProgressState.reportedBytes;
            long completedBytes = CopyProgressState.completedBytes;

            CopyProgressState.reportedBytes = completedBytes + bytesCurrent;

            // No speed is reported while creating a raw image
            Long speed = null;
            if (!isRawImageProgress) {
                // Bytes per second since the last report, taking the chunk offset at that report
                // as reportedBytes minus completedBytes. Example: offset 1000 then, 3000 now and
                // 500 ms elapsed give 2000*1000/500 = 4000.
                speed = Long.valueOf((elapsed > 0L) ? ((bytesCurrent - (reportedBytes - completedBytes)) * 1000L / elapsed) : 0L);
            }

            // chunk.getBytesDone() serves as the chunk size here, and the floor of 1 avoids dividing by
            // zero. Example: 250 of 1000 gives 25.00.
            float currentProgress = ((float) bytesCurrent / Math.max(chunk.getBytesDone(), 1f)) * 100f;
            // Finished chunks plus this chunk's bytes over the total size, with a floor of 1.
            // Example: completed 500, current 250, total 1000 and multiplier 1 give 75.00.
            float totalProgress = ((CopyProgressState.completedBytes + (float) bytesCurrent) / Math.max(this.totalSize, 1f)) * this.totalProgress * 100f;

            final String title = DialogHelper.INSTANCE
                    .getString(isRawImageProgress ? StringResources.creating_raw_image : StringResources.extracting);

            // Percentages use two decimals under Locale.US, so the separator is always a dot;
            // speed may be null.
            onProgress.invoke(MapUtils.fromPairs(
                    new Pair[]{
                            new Pair<String, Object>("title", title),
                            new Pair<String, Object>("fileName", fileName),
                            new Pair<String, Object>("currentProgress", String.format(Locale.US, "%.2f",  new Object[]{currentProgress})),
                            new Pair<String, Object>("totalProgress", String.format(Locale.US, "%.2f", new Object[]{totalProgress})),
                            new Pair<String, Object>("speed", speed)
                    }
            ));
        }
    }

    public void reportCompletion() {
        // Adds the chunk's bytesDone to completedBytes and syncs reportedBytes so the next chunk
        // counts from the new base; a second call for the same chunk would add it twice.
        long totalWritten = CopyProgressState.completedBytes + chunk.getBytesDone();
        CopyProgressState.completedBytes = totalWritten;
        CopyProgressState.reportedBytes = totalWritten;

        float totalProgress = ((float) totalWritten / Math.max(totalSize, 1f)) * this.totalProgress * 100f;
        String title = DialogHelper.INSTANCE
                .getString(isRawImageProgress ? StringResources.creating_raw_image : StringResources.extracting);

        // currentProgress is fixed at 100.00, and no speed entry is sent.
        onProgress.invoke(MapUtils.fromPairs(
                new Pair[]{
                new Pair<String, Object>("title", title),
                new Pair<String, Object>("fileName", fileName),
                new Pair<String, Object>("currentProgress", "100.00"),
                new Pair<String, Object>("totalProgress", String.format(Locale.US, "%.2f", new Object[]{totalProgress}))}
        ));
    }

    // Stores bytes as the chunk's bytesDone, which onBytesCopied then divides by, and reports the
    // total from completedBytes alone with currentProgress at 00.00.
    public void reportRestart(final long bytes) {
        long totalWritten = CopyProgressState.completedBytes;
        CopyProgressState.reportedBytes = totalWritten;
        chunk.setBytesDone(bytes);

        float totalProgress = ((float) totalWritten / Math.max(this.totalSize, 1f)) * this.totalProgress * 100f;
        String title = DialogHelper.INSTANCE
                .getString(isRawImageProgress ? StringResources.creating_raw_image : StringResources.extracting);

        onProgress.invoke(MapUtils.fromPairs(new Pair[]{
                new Pair<String, Object>("title", title),
                new Pair<String, Object>("fileName", fileName),
                new Pair<String, Object>("currentProgress", "00.00"),
                new Pair<String, Object>("totalProgress", String.format(Locale.US, "%.2f", new Object[]{totalProgress}))}
        ));
    }
}
