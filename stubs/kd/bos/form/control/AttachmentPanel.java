/*
 * Stand-in for the host platform's AttachmentPanel: an upload goes to every listener.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel {

  private final List<UploadListener> listeners = new ArrayList<>();

  public void addUploadListener(UploadListener listener) {
    listeners.add(listener);
  }

  public UploadEvent upload(Object... files) {
    UploadEvent event = new UploadEvent(files);
    listeners.forEach(listener -> listener.upload(event));
    return event;
  }
}
