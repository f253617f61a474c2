/*
 * One help question: the text shown in the grid and the id sent to fetch its answer; the
 * no-argument constructor lets the JSON parser create it.
 */
package com.talmetra.app.ui.common;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@NoArgsConstructor
public class HelpQuestionDto {
    private String question;
    private String id;

    public HelpQuestionDto(String question, String id) {
        this.question = question;
        this.id = id;
    }
}
