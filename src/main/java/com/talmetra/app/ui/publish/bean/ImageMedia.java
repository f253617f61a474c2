/*
 * Adds a display type and an image resource id to the picture library's LocalMedia; Lombok @Data
 * supplies the accessors, equals and hashCode.
 */
package com.talmetra.app.ui.publish.bean;

import com.luck.picture.lib.entity.LocalMedia;

import lombok.Data;

@Data
public class ImageMedia extends LocalMedia {
  /**
   * 正常显示
   */
  public static final int TYPE_NORMAL = 1;
  /**
   * 显示添加按钮
   */
  public static final int TYPE_PLUS = 2;

  /**
   * 1 -- 正常显示 2 -- 显示添加按钮
   */
  private int type;

  /**
   * 图片资源
   */
  private int image;
}
