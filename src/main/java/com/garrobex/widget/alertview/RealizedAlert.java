/*
 * Defines a callback for animation progress, which AnimationProgress splits into two consecutive
 * phases for implementers to read.
 */
package com.garrobex.widget.alertview;

public interface RealizedAlert {
    final class AnimationProgress {
        private float progress;
        private float firstPhase;
        private float secondPhase;

        AnimationProgress() {
        }

        /**
         * For example, progress 0.4 gives firstPhase 0.5 and secondPhase 0, while progress 0.9
         * gives firstPhase 1 and secondPhase 0.5.
         */
        void setProgress(float progress) {
            this.progress = progress;
            // first phase covers the first 80% of the progress
            this.firstPhase = Math.min(progress / 0.8f, 1f);
            // second phase starts when first phase finishes
            this.secondPhase = Math.min(Math.max(progress - 0.8f, 0f) / 0.2f, 1f);
        }

        public float getProgress() {
            return progress;
        }

        public float getFirstPhase() {
            return firstPhase;
        }

        public float getSecondPhase() {
            return secondPhase;
        }
    }

    void onProgress(AnimationProgress status);
}
