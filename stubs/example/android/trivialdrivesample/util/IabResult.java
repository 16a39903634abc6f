// Stand-in for the Play billing service: the result of a billing call (0 = success).
package example.android.trivialdrivesample.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() { return response == 0; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + message; }
}
