package fr.wellanor.RamadanAnasheed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

    /**
     * The service whose saving and pending-load fields this receiver updates.
     */
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

      @Override
      public void onReceive(Context context, Intent intent) {
          final String action = intent.getAction();
          if ("fr.wellanor.RamadanAnasheed.AudioCacheSaver.broadcast.SAVED".equals(action)) {
              String filename = intent.getStringExtra(AudioCacheService.PARAM_FILENAME);
              // Only the file in savingFileName counts; results for any other name are ignored.
              if (filename != null && filename.equals(service.savingFileName)) {
                  service.broadcastSaved(filename);
                  service.saving = false;
                  service.savingFileName = "";
                  // A non-empty pendingFileName is the file requestCacheLoad asked for while
                  // another file was still loaded.
                  if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                      service.loadCache(service.pendingFileName);
                      // Cleared here as well because loadCache returns without clearing it when
                      // that file is already loading or the cache is null.
                      service.pendingFileName = "";
                  }
              }
          } else if ("fr.wellanor.RamadanAnasheed.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
              String filename = intent.getStringExtra(AudioCacheService.PARAM_FILENAME);
              if (filename != null && filename.equals(service.savingFileName)) {
                  service.broadcastCancelled(filename);
                  service.saving = false;
                  service.savingFileName = "";
                  if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                      service.loadCache(service.pendingFileName);
                      service.pendingFileName = "";
                  }
              }
          } else if ("fr.wellanor.RamadanAnasheed.AudioCacheSaver.broadcast.ERROR".equals(action)) {
              String filename = intent.getStringExtra(AudioCacheService.PARAM_FILENAME);
              if (filename != null && filename.equals(service.savingFileName)) {
                  service.broadcastError();
                  service.saving = false;
                  service.savingFileName = "";
                  if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                      service.loadCache(service.pendingFileName);
                      service.pendingFileName = "";
                  }
              }
          }
      }
  }
