package me.zhouzhuo810.cameracardcrop;

public final class R {
    private R() {}

    public static final class attr {
        /** 框的类型，横向或纵向 */
        public static final int borderType=0x7f04008e;
        /** 绘制的提示点文本 */
        public static final int tipText=0x7f040521;
        /** 绘制的提示点颜色 */
        public static final int tipTextColor=0x7f040522;
        /** 绘制的提示点字体大小 */
        public static final int tipTextSize=0x7f040523;
        private attr() {}
    }
    public static final class drawable {
        public static final int flash_off=0x7f0800a4;
        public static final int flash_on=0x7f0800a5;
        public static final int ic_take_photo=0x7f0800e0;
        public static final int iv_back=0x7f0800ff;
        private drawable() {}
    }
    public static final class id {
        public static final int camera=0x7f0900e7;
        public static final int horizontal=0x7f09022d;
        public static final int iv_back=0x7f09028e;
        public static final int iv_flash=0x7f090296;
        public static final int iv_take=0x7f090299;
        public static final int rect=0x7f090441;
        public static final int vertical=0x7f09059a;
        private id() {}
    }
    public static final class layout {
        public static final int activity_crop=0x7f0c001e;
        private layout() {}
    }
    public static final class string {
        public static final int app_name=0x7f11005c;
        private string() {}
    }
    public static final class styleable {
        /**  可以自定义的属性声明 
           @see #PreviewBorderView_borderType
           @see #PreviewBorderView_tipText
           @see #PreviewBorderView_tipTextColor
           @see #PreviewBorderView_tipTextSize
         */
        public static final int[] PreviewBorderView = {
            0x7f04008e, 0x7f040521, 0x7f040522, 0x7f040523
        };
        /**
          <p>This symbol is the offset where the {@link me.zhouzhuo810.cameracardcrop.R.attr#borderType}
          attribute's value can be found in the {@link #PreviewBorderView} array.
         */
        public static final int PreviewBorderView_borderType = 0;
        /**
          <p>This symbol is the offset where the {@link me.zhouzhuo810.cameracardcrop.R.attr#tipText}
          attribute's value can be found in the {@link #PreviewBorderView} array.
         */
        public static final int PreviewBorderView_tipText = 1;
        /**
          <p>This symbol is the offset where the {@link me.zhouzhuo810.cameracardcrop.R.attr#tipTextColor}
          attribute's value can be found in the {@link #PreviewBorderView} array.
         */
        public static final int PreviewBorderView_tipTextColor = 2;
        /**
          <p>This symbol is the offset where the {@link me.zhouzhuo810.cameracardcrop.R.attr#tipTextSize}
          attribute's value can be found in the {@link #PreviewBorderView} array.
         */
        public static final int PreviewBorderView_tipTextSize = 3;
        private styleable() {}
    }
}
