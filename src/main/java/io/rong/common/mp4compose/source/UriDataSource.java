/*
 * Hands a Uri to a MediaMetadataRetriever or MediaExtractor. Content Uris go through the
 * Context-taking setDataSource overloads, and every other Uri is turned into a string and passed
 * as a path. Both apply methods branch the same way, so a change to one should be made in the
 * other too.
 */
package io.rong.common.mp4compose.source;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import io.rong.common.FileUtils;

import java.io.IOException;

/** {@link android.net.Uri} is the backend of video input source. */
public class UriDataSource implements DataSource2 {
  private Uri uri;
  private Context context;

  /**
   * @param context context
   * @param uri uri
   */
  public UriDataSource(Uri uri, Context context) {
    this.uri = uri;
    this.context = context;
  }

  @Override
  public void applyToRetriever(MediaMetadataRetriever retriever) {
    if (FileUtils.isContentUri(uri)) {
      retriever.setDataSource(context, uri);
    } else {
      String uriString;
      if (FileUtils.isFileUri(uri)) {
        uriString = uri.toString().substring(7);
      } else {
        uriString = uri.toString();
      }
      retriever.setDataSource(uriString);
    }
  }

  @Override
  public void applyToExtractor(MediaExtractor extractor) throws IOException {
    if (FileUtils.isContentUri(uri)) {
      extractor.setDataSource(context, uri, null);
    } else {
      String uriString;
      if (FileUtils.isFileUri(uri)) {
        uriString = uri.toString().substring(7);
      } else {
        uriString = uri.toString();
      }
      extractor.setDataSource(uriString);
    }
  }
}
