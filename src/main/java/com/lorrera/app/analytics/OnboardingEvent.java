package com.lorrera.app.analytics;

/**
 * A step of the onboarding, named after the step.
 */
public class OnboardingEvent extends MixpanelEvent {

    public enum OnboardingStep {
        INPUT_EMAIL,
        INPUT_PASSWORD
    }

    public enum PhotoType {
    }

    /**
     * photoType and permission may be null.
     */
    public OnboardingEvent(OnboardingStep onboardingStep, PhotoType photoType, Boolean permission) {
        super(onboardingStep);
        properties.put("photoType", nameOf(photoType));
        properties.put("permission", permission);
    }
}
