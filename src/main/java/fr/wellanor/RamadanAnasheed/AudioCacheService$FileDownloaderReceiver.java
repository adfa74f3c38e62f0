package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver{

    /**
     * The service whose cache and broadcast helpers this receiver uses.
     */
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

      @Override
      public void onReceive(Context context, Intent intent) {
          final String action = intent.getAction();
          if ("fr.wellanor.RamadanAnasheed.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
              final String fromURI = intent.getStringExtra(AudioCacheService.PARAM_FROM_URI);
              //have we already been cancelled or deleted?
              if (fromURI != null && fromURI.length() > 0 && service.cache.hasItem(fromURI)) {
                  final String toPath = intent.getStringExtra(AudioCacheService.PARAM_TO_PATH);
                  service.cache.setItemStatus(fromURI, CacheState.DOWNLOADING);
                  service.broadcastDownloading(fromURI, toPath);
              }
          }
          // This is a separate if rather than else-if, but an intent has one action, so at most
          // one branch runs.
          if ("fr.wellanor.RamadanAnasheed.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
              final String fromURI = intent.getStringExtra(AudioCacheService.PARAM_FROM_URI);
              //have we already been cancelled or deleted?
              if (fromURI != null && fromURI.length() > 0) {
                  if (service.cache.hasItem(fromURI)) {
                      final String toPath = intent.getStringExtra(AudioCacheService.PARAM_TO_PATH);
                      // The cached flag is what isCached, deleteItem and startDownload test later;
                      // the status alone does not make the item reusable.
                      service.cache.setItemCached(fromURI, true);
                      service.cache.setItemStatus(fromURI, CacheState.DOWNLOADED);
                      // Autoplay travels from startDownload through the downloader and is passed
                      // on here, so listeners can decide whether to play the file.
                      boolean autoplay = intent.getBooleanExtra(AudioCacheService.PARAM_AUTOPLAY, false);
                      service.broadcastDownloaded(fromURI, toPath, autoplay);
                  }
              }
          } else if ("fr.wellanor.RamadanAnasheed.FileDownloader.broadcast.CANCELLED".equals(action)) {
              final String fromURI = intent.getStringExtra(AudioCacheService.PARAM_FROM_URI);
              //have we already been deleted?
              if (fromURI != null && fromURI.length() > 0 && service.cache.hasItem(fromURI)) {
                  // Unlike the other outcomes, a cancellation only records the status and sends no
                  // broadcast from here.
                  service.cache.setItemStatus(fromURI, CacheState.CANCELLED);
              }
          } else if ("fr.wellanor.RamadanAnasheed.FileDownloader.broadcast.ERROR".equals(action)) {
              final String fromURI = intent.getStringExtra(AudioCacheService.PARAM_FROM_URI);
              //have we already been deleted?
              if (fromURI != null && fromURI.length() > 0 && service.cache.hasItem(fromURI)) {
                  service.cache.setItemStatus(fromURI, CacheState.ERROR);
                  String errorMessage = intent.getStringExtra(AudioCacheService.PARAM_ERROR_MESSAGE);
                  // A non-empty message is broadcast with the URI; otherwise a bare error goes out
                  // with an empty file extra.
                  if (errorMessage != null && errorMessage.length() > 0) {
                      service.broadcastErrorMessage(fromURI, errorMessage);
                  } else {
                      service.broadcastError();
                  }
              }
          }
      }
  }
