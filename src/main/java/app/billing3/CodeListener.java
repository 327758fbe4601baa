/*
 * Callback contract that receives a single integer code.
 */
package app.billing3;

public interface CodeListener {
    void onCode(int code);
}
