package com.example.lib_cache;

public final class R {
    public static final class attr {
        public static final int cn_background_color=2130968780;
        public static final int cn_border_color=2130968781;
        public static final int cn_border_width=2130968782;
    }
    public static final class string {
        public static final int app_name=2131820614;
    }
    public static final class styleable {
        /** Attributes that can be used with a CircleNetworkImageView.
    <p>Includes the following attributes:</p>
    <table>
    <colgroup align="left" />
    <colgroup align="left" />
    <tr><th>Attribute</th><th>Description</th></tr>
    <tr><td><code>{@link #CircleNetworkImageView_cn_background_color com.example.lib_cache:cn_background_color}</code></td><td></td></tr>
    <tr><td><code>{@link #CircleNetworkImageView_cn_border_color com.example.lib_cache:cn_border_color}</code></td><td></td></tr>
    <tr><td><code>{@link #CircleNetworkImageView_cn_border_width com.example.lib_cache:cn_border_width}</code></td><td></td></tr>
    </table>
    @see #CircleNetworkImageView_cn_background_color
    @see #CircleNetworkImageView_cn_border_color
    @see #CircleNetworkImageView_cn_border_width
   */
        public static final int[] CircleNetworkImageView = {
            2130968780, 2130968781, 2130968782
        };
        /**
          <p>This symbol is the offset where the {@link com.example.lib_cache.R.attr#cn_background_color}
          attribute's value can be found in the {@link #CircleNetworkImageView} array.

          @attr name com.example.lib_cache:cn_background_color
        */
        public static final int CircleNetworkImageView_cn_background_color = 0;
        /**
          <p>This symbol is the offset where the {@link com.example.lib_cache.R.attr#cn_border_color}
          attribute's value can be found in the {@link #CircleNetworkImageView} array.

          @attr name com.example.lib_cache:cn_border_color
        */
        public static final int CircleNetworkImageView_cn_border_color = 1;
        /**
          <p>This symbol is the offset where the {@link com.example.lib_cache.R.attr#cn_border_width}
          attribute's value can be found in the {@link #CircleNetworkImageView} array.

          @attr name com.example.lib_cache:cn_border_width
        */
        public static final int CircleNetworkImageView_cn_border_width = 2;
    }
}
