/*
 * One help category with a title, a pic name and its questions.
 */
package com.talmetra.app.ui.common;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class HelpDto {
    private String title,pic;
    private List<HelpQuestionDto> questions;
}
