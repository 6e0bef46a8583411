// Stand-in for Minecraft's MutableComponent: a text with appended parts; the colour is not kept.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final StringBuilder text;

    MutableComponent(String text) {
        this.text = new StringBuilder(text);
    }

    public MutableComponent withStyle(ChatFormatting style) {
        return this;
    }

    public MutableComponent append(Component part) {
        text.append(part.getString());
        return this;
    }

    @Override
    public String getString() {
        return text.toString();
    }
}
