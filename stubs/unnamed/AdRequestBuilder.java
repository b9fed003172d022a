// Stand-in for the ads library's ad request builder, which can't be had here.
package unnamed;

public class AdRequestBuilder {
    public AdRequestBuilder addTestDevice(String deviceId) {
        return this;
    }

    public AdRequest build() {
        return new AdRequest();
    }
}
