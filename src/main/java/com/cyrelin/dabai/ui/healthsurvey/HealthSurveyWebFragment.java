package com.cyrelin.dabai.ui.healthsurvey;

/**
 * 健康评估: the surveys the user answered (HealthSurveyFragment); each row opens its answer record
 * or the survey's web page.
 */
public class HealthSurveyWebFragment extends HealthSurveyFragment {
}
