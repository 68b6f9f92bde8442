package io.rong.common.mp4compose.source;

import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/** Interface that is backend of inputs. */
public interface DataSource2 {
  /** @param extractor MediaExtractor based on your source. */
  public void applyToExtractor(MediaExtractor extractor) throws IOException;

  /** @param retriever MediaMetadataRetriever based on your source. */
  public void applyToRetriever(MediaMetadataRetriever retriever);
}
