/*
 * Stand-in for the host platform's UploadListener.
 */
package kd.bos.form.control.events;

public interface UploadListener {

  void upload(UploadEvent evt);
}
