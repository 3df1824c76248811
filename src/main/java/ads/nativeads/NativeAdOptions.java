/*
 * Immutable native-ad request options made through the nested NativeAdOptionsBuilder: each setter
 * stores into a public builder field and returns the builder for chaining, and build passes the
 * builder to the private constructor, which reads every field through the static accessors.
 * Builder defaults are: no image URLs, image orientation -1, AdChoices placement 0, a single
 * image, media aspect ratio 1, custom controls off and videoOptions null. Since build copies field
 * values, setter calls made after it do not change options already built.
 */
package ads.nativeads;

import v3.v_2;

public final class NativeAdOptions {
    public final v_2 videoOptions;
    public final int mediaAspectRatio;
    public final int imageOrientation;
    public final boolean requestMultipleImages;
    public final boolean returnUrlsForImageAssets;
    public final int adChoicesPlacement;
    public final boolean requestCustomControls;

    /**
     * Private, so NativeAdOptionsBuilder.build is the only way to get an instance; each field is
     * read from the builder once, here.
     */
    private NativeAdOptions(
            NativeAdOptionsBuilder nativeAdOptionsBuilder
    ) {
        this.returnUrlsForImageAssets = NativeAdOptionsBuilder.returnUrlsForImageAssetsOf(nativeAdOptionsBuilder);
        this.imageOrientation = NativeAdOptionsBuilder.imageOrientationOf(nativeAdOptionsBuilder);
        this.adChoicesPlacement = NativeAdOptionsBuilder.adChoicesPlacementOf(nativeAdOptionsBuilder);
        this.requestMultipleImages = NativeAdOptionsBuilder.requestMultipleImagesOf(nativeAdOptionsBuilder);
        this.mediaAspectRatio = NativeAdOptionsBuilder.mediaAspectRatioOf(nativeAdOptionsBuilder);
        this.videoOptions = NativeAdOptionsBuilder.videoOptionsOf(nativeAdOptionsBuilder);
        this.requestCustomControls = NativeAdOptionsBuilder.requestCustomControlsOf(nativeAdOptionsBuilder);
    }

    public int getMediaAspectRatio() {
        return this.mediaAspectRatio;
    }

    public int getImageOrientation() {
        return this.imageOrientation;
    }

    public int getAdChoicesPlacement() {
        return this.adChoicesPlacement;
    }

    public v_2 getVideoOptions() {
        return this.videoOptions;
    }

    public boolean getRequestMultipleImages() {
        return this.requestMultipleImages;
    }

    public boolean getReturnUrlsForImageAssets() {
        return this.returnUrlsForImageAssets;
    }

    public final boolean getRequestCustomControls() {
        return this.requestCustomControls;
    }

    /**
     * One builder can build several NativeAdOptions, each holding the values its fields had at
     * that build call.
     */
    public static final class NativeAdOptionsBuilder {
        public boolean returnUrlsForImageAssets = false;
        public int imageOrientation = -1;
        public int adChoicesPlacement = 0;
        public boolean requestMultipleImages = false;
        public int mediaAspectRatio = 1;
        /**
         * Stays null unless setVideoOptions is called, so getVideoOptions on the built options can
         * return null.
         */
        public v_2 videoOptions;
        public boolean requestCustomControls = false;

        /**
         * These static accessors read the builder's fields with no checks, so a null builder
         * throws NullPointerException.
         */
        public static
        int mediaAspectRatioOf(NativeAdOptionsBuilder nativeAdOptionsBuilder) {
            return nativeAdOptionsBuilder.mediaAspectRatio;
        }

        public static
        int imageOrientationOf(NativeAdOptionsBuilder nativeAdOptionsBuilder) {
            return nativeAdOptionsBuilder.imageOrientation;
        }

        public static
        int adChoicesPlacementOf(NativeAdOptionsBuilder nativeAdOptionsBuilder) {
            return nativeAdOptionsBuilder.adChoicesPlacement;
        }

        public static
        v_2 videoOptionsOf(NativeAdOptionsBuilder nativeAdOptionsBuilder) {
            return nativeAdOptionsBuilder.videoOptions;
        }

        public static
        boolean requestMultipleImagesOf(NativeAdOptionsBuilder nativeAdOptionsBuilder) {
            return nativeAdOptionsBuilder.requestMultipleImages;
        }

        public static
        boolean returnUrlsForImageAssetsOf(NativeAdOptionsBuilder nativeAdOptionsBuilder) {
            return nativeAdOptionsBuilder.returnUrlsForImageAssets;
        }

        public static
        boolean requestCustomControlsOf(NativeAdOptionsBuilder nativeAdOptionsBuilder) {
            return nativeAdOptionsBuilder.requestCustomControls;
        }

        /**
         * Passes the builder itself; because the constructor copies the values out, the builder
         * can be changed and reused afterwards.
         */
        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }

        /**
         * Any int is stored as given; no range is enforced here or in the other int setters.
         */
        public NativeAdOptionsBuilder setMediaAspectRatio(int mediaAspectRatio) {
            this.mediaAspectRatio = mediaAspectRatio;
            return this;
        }

        public NativeAdOptionsBuilder setImageOrientation(int imageOrientation) {
            this.imageOrientation = imageOrientation;
            return this;
        }

        public NativeAdOptionsBuilder setAdChoicesPlacement(int adChoicesPlacement) {
            this.adChoicesPlacement = adChoicesPlacement;
            return this;
        }

        public NativeAdOptionsBuilder setRequestCustomControls(boolean requestCustomControls) {
            this.requestCustomControls = requestCustomControls;
            return this;
        }

        public NativeAdOptionsBuilder setRequestMultipleImages(boolean requestMultipleImages) {
            this.requestMultipleImages = requestMultipleImages;
            return this;
        }

        public NativeAdOptionsBuilder setReturnUrlsForImageAssets(boolean returnUrlsForImageAssets) {
            this.returnUrlsForImageAssets = returnUrlsForImageAssets;
            return this;
        }

        /**
         * Stores the reference as given, and null is accepted, matching the default.
         */
        public NativeAdOptionsBuilder setVideoOptions(v_2 videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }
    }
}
