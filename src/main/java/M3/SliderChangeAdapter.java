/*
 * Forwards each slider change, tagged with the fixed index it was built with, to
 * EffectsControlsPresenter.forwardSliderChange, so one owner can tell several sliders apart.
 */
package M3;

public final class SliderChangeAdapter implements com.google.android.material.slider.f_2.a_2 {

    public final EffectsControlsPresenter owner;
    public final int index;

    public SliderChangeAdapter(EffectsControlsPresenter owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override public final void b(@androidx.annotation.NonNull com.google.android.material.slider.f_2 slider, float value, boolean fromUser) {
        EffectsControlsPresenter.forwardSliderChange(owner, index, slider, value, fromUser);
    }
}
