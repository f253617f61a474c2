/*
 * Carries a video's source path, cover and length; Lombok @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class VideoDto {
    private String videoPath; //原始视频路径
    private String cover; //封面
    private long videoTime; //视频时长
}
