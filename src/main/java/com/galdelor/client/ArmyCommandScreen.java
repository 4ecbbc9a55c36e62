/*
 * Client-side screen for directing a group of allies through a scrollable, searchable list with
 * buttons on each row, a detail panel for one focused ally, and a toggleable overlay of group
 * commands. Each action sends a payload through ClientPlayNetworking and then sends a snapshot
 * request. applySnapshot replaces the sorted entry list that the list, the focused panel and their
 * click handling all read. Drawing in method_25394 and hit-testing in method_25402 compute the
 * same rectangles from the same numbers, so a layout change has to be made in both places.
 * Counters advanced by method_25393 drive the snapshot refresh, the fading status line and the
 * pulsing animations.
 */
package com.galdelor.client;

import com.galdelor.ExtinguishedNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_7172;
import net.minecraft.class_746;
import net.minecraft.class_7923;

/**
 * All state lives in instance fields of this screen object, so a new instance starts with an empty
 * entry list until applySnapshot is called.
 */
@Environment(EnvType.CLIENT)
public class ArmyCommandScreen extends class_437 {
    /**
     * Passed unchanged to method_1507 when method_25419 runs.
     */
    private final class_437 parent;
    /**
     * Id of the ally whose detail panel is drawn; null disables both the panel and its button
     * clicks. When it is set but absent from entries, nothing is drawn or clickable for it.
     */
    private final UUID focusedAlly;
    /**
     * Only applySnapshot assigns this, always with a sorted copy. Row counts use its unfiltered
     * size, while the rows themselves come from it filtered by searchTerm.
     */
    private List<ExtinguishedNetworking.ArmyEntry> entries = new ArrayList<>();
    /**
     * Index of the first listed row. method_25401 clamps it to the unfiltered count minus 11
     * visible rows, and the draw and click code clamp it again against the filtered count, so a
     * filter never leaves blank rows above its matches.
     */
    private int scroll = 0;
    /**
     * Counts calls to method_25393 and is only used to request a snapshot on every 20th call.
     */
    private int ticks = 0;
    /**
     * Amount sent with every gather payload; adjustCount keeps it within 1..1024.
     */
    private int gatherCount = 16;
    /**
     * Radius sent with area gather payloads; adjustRadius keeps it within 4..128.
     */
    private int areaRadius = 24;
    /**
     * Status text drawn near the bottom of the list panel. lastActionTicks restarts at 0 after
     * each action, and the text is drawn only while that counter is below 200, fading as it grows.
     */
    private String lastAction = "";
    private int lastActionTicks = 0;
    /**
     * Lowercased on every draw and click and matched as a substring of each name; only
     * method_25400 and method_25404 edit it.
     */
    private String searchTerm = "";
    /**
     * Cleared at the start of each method_25394 call and set by each hovered region tested, so the
     * last match wins; it is drawn after every other layer of this class.
     */
    private String hoverTip = null;
    /**
     * Cycles through 0..39, one step per method_25393 call, and drives the outline glow, the model
     * sway and rotation, and the bar highlight.
     */
    private int uiPulse = 0;
    /**
     * Controls both whether the overlay is drawn and whether its clicks are tested; the header
     * toggles it and the overlay's last button clears it.
     */
    private boolean showCommands = false;

    // Focused panel preview state
    private class_1309 focusedPreview = null;
    /**
     * Type string the cached preview was built for; a request for another type builds a new entity
     * and replaces both fields.
     */
    private String focusedPreviewType = null;
    private int focusedPreviewSize = 32;

    // Restore menu blur after closing
    private Integer savedMenuBlur = null;

    /**
     * method_25401 and method_25402 derive the 180px list height (220 - 28 - 12) and 11 rows of
     * ROW_H from these sizes, just as renderArmyList does.
     */
    private static final int PANEL_W = 360;
    private static final int PANEL_H = 220;
    private static final int PADDING = 12;
    private static final int BUTTON_HEIGHT = 20;
    private static final int ROW_H = 16;
    /**
     * Sent as-is in gather payloads; the overlay buttons choose between them.
     */
    private static final String TYPE_WOOD = "wood";
    private static final String TYPE_STONE = "stone";

    /**
     * Opens without a focused ally, so no detail panel is drawn.
     */
    public ArmyCommandScreen(class_437 parent) {
        this(parent, null);
    }

    /**
     * A null focus behaves exactly like the one-argument constructor.
     */
    public ArmyCommandScreen(class_437 parent, UUID focus) {
        super(class_2561.method_43470("Army Command"));
        this.parent = parent;
        this.focusedAlly = focus;
    }

    /**
     * Saves the current menu blur value so method_25432 can write it back, then requests the first
     * snapshot.
     */
    @Override
    protected void method_25426() {
        // Store original blur and disable it
        try {
            // Any failure while reading or writing the option is swallowed by the catch, so the
            // screen still opens and requests its snapshot.
            class_7172<Integer> opt = class_310.method_1551().field_1690.method_57702();
            if (opt != null) {
                // A resize runs this again over the forced 0: the first saved value is kept.
                if (this.savedMenuBlur == null) this.savedMenuBlur = opt.method_41753();
                // Only a positive saved value is forced to 0, so a saved 0 or null leaves the
                // option untouched.
                if (this.savedMenuBlur != null && this.savedMenuBlur > 0) {
                    opt.method_41748(0);
                }
            }
        } catch (Throwable ignored) {}
        requestSnapshot();
    }

    /**
     * Clamps to 1..1024. From the default 16, one Count -8 gives 8, a second gives max(1, 0) = 1,
     * and a later +8 gives 9.
     */
    private void adjustCount(int delta) {
        gatherCount = Math.max(1, Math.min(1024, gatherCount + delta));
    }

    /**
     * Clamps to 4..128. Five Radius -4 presses take the default 24 down to 4, and further presses
     * stay at 4.
     */
    private void adjustRadius(int delta) {
        areaRadius = Math.max(4, Math.min(128, areaRadius + delta));
    }

    /**
     * Returns without sending or changing the status text when method_1562 yields null. Otherwise
     * it sends gatherCount with the type and scope, records text such as "Nearest ally gathering
     * wood x16", and requests a snapshot.
     */
    private void sendGather(boolean all, String type) {
        if (class_310.method_1551().method_1562() == null) return;
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                new ExtinguishedNetworking.ArmyGatherPayload(gatherCount, type, all)
        );
        lastAction = (all ? "All allies" : "Nearest ally") + " gathering " + type + " x" + gatherCount;
        lastActionTicks = 0;
        requestSnapshot();
    }

    /**
     * Adds a null check on field_1724 to the guard used by sendGather. The payload carries the
     * three coordinates from method_24515 together with areaRadius, so the centre is the position
     * at the moment of the click.
     */
    private void sendGatherArea(boolean all, String type) {
        if (class_310.method_1551().method_1562() == null) return;
        class_310 mc = class_310.method_1551();
        class_746 p = mc.field_1724;
        if (p == null) return;
        class_2338 bp = p.method_24515();
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                new ExtinguishedNetworking.ArmyGatherAreaPayload(gatherCount, type, all, bp.method_10263(), bp.method_10264(), bp.method_10260(), areaRadius)
        );
        lastAction = (all ? "All allies" : "Nearest ally") + " gathering in area r=" + areaRadius + ": " + type + " x" + gatherCount;
        lastActionTicks = 0;
        requestSnapshot();
    }

    /**
     * Cancels either every job or the nearest one, using the same null guard and the same status
     * and snapshot steps as the gather senders.
     */
    private void cancelGather(boolean all) {
        if (class_310.method_1551().method_1562() == null) return;
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                new ExtinguishedNetworking.ArmyCancelGatherPayload(all)
        );
        lastAction = all ? "Cancelled all gather jobs" : "Cancelled nearest gather job";
        lastActionTicks = 0;
        requestSnapshot();
    }

    /**
     * Each call advances ticks and uiPulse. lastActionTicks stops at 200, so the fade test in
     * method_25394 stays false and the counter stops growing.
     */
    @Override
    public void method_25393() {
        ticks++;
        uiPulse = (uiPulse + 1) % 40;
        if (lastActionTicks < 200) lastActionTicks++;
        // Because ticks starts at 0, the 20th, 40th and later calls each send a request, in
        // addition to the one sent by method_25426 and the one after each action.
        if (ticks % 20 == 0) {
            requestSnapshot();
        }
    }

    /**
     * Sends nothing when method_1562 yields null; the list itself only changes when applySnapshot
     * is called.
     */
    private void requestSnapshot() {
        if (class_310.method_1551().method_1562() != null) {
            net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new ExtinguishedNetworking.ArmyRequestSnapshotPayload());
        }
    }

    /**
     * Draws 18 buttons top to bottom at a 26px stride (18px button plus 8px gap), starting 30px
     * below the overlay top. handleCommandsOverlayClick maps the same order to actions, so labels
     * and switch cases must change together.
     */
    private void renderCommandsOverlay(class_332 ctx, int mouseX, int mouseY) {
        // Large overlay with many buttons
        int ow = 280;
        int oh = 520;
        // The 280x520 overlay sits 24px from the right edge and is centred vertically; on a window
        // shorter than 520, oy is negative.
        int ox = this.field_22789 - ow - 24;
        int oy = (this.field_22790 - oh) / 2;
        // Panel
        drawPanel(ctx, ox, oy, ow, oh, 0xC0181818, 0x40151515);
        ctx.method_51433(this.field_22793, "Commands", ox + 12, oy + 8, 0xFFF0F0F0, false);

        // Buttons layout
        int y = oy + 30;
        int bw = ow - 24;
        int gap = 8;
        // Each button is an 18px fill with a 1px light line along its top. Buttons are only drawn
        // and have no hover state.
        BiConsumer<Integer, String> drawBtn = (top, label) -> {
            ctx.method_25294(ox + 12, top, ox + 12 + bw, top + 18, 0xFF303030);
            ctx.method_25294(ox + 12, top, ox + 12 + bw, top + 1, 0x40FFFFFF);
            ctx.method_51433(this.field_22793, label, ox + 20, top + 5, 0xFFE6E6E6, false);
        };
        // Counts and radius
        drawBtn.accept(y, "Count -8"); y += 18 + gap;
        drawBtn.accept(y, "Count +8"); y += 18 + gap;
        drawBtn.accept(y, "Radius -4"); y += 18 + gap;
        drawBtn.accept(y, "Radius +4"); y += 18 + gap;
        // Gather
        drawBtn.accept(y, "Wood Nearest"); y += 18 + gap;
        drawBtn.accept(y, "Wood All"); y += 18 + gap;
        drawBtn.accept(y, "Stone Nearest"); y += 18 + gap;
        drawBtn.accept(y, "Stone All"); y += 18 + gap;
        // Area Gather
        drawBtn.accept(y, "Wood Area Nearest"); y += 18 + gap;
        drawBtn.accept(y, "Wood Area All"); y += 18 + gap;
        drawBtn.accept(y, "Stone Area Nearest"); y += 18 + gap;
        drawBtn.accept(y, "Stone Area All"); y += 18 + gap;
        // Cancel gather
        drawBtn.accept(y, "Cancel Nearest"); y += 18 + gap;
        drawBtn.accept(y, "Cancel All"); y += 18 + gap;
        // Utilities and close
        drawBtn.accept(y, "Recall All"); y += 18 + gap;
        drawBtn.accept(y, "All Follow"); y += 18 + gap;
        drawBtn.accept(y, "All Stay"); y += 18 + gap;
        drawBtn.accept(y, "Close Overlay");

        // Footer
        String stats = "Count=" + gatherCount + "   Radius=" + areaRadius;
        ctx.method_51433(this.field_22793, stats, ox + 12, oy + oh - 18, 0xFFB0C8FF, false);
    }

    /**
     * Maps a click to one of the 18 overlay buttons purely by y offset. It returns true for any
     * click inside the button column and range, so such clicks never reach the list below.
     */
    private boolean handleCommandsOverlayClick(int mx, int my) {
        int ow = 280;
        int oh = 520;
        int ox = this.field_22789 - ow - 24;
        int oy = (this.field_22790 - oh) / 2;
        // A click outside the 256px button column is not consumed and goes on to the list.
        if (mx < ox + 12 || mx > ox + ow - 12) return false;
        int yStart = oy + 30;
        int gap = 8;
        int btnH = 18;
        // Compute index by clicked y region
        int relY = my - yStart;
        // Clicks above the first button also fall through.
        if (relY < 0) return false;
        // 26 * 18 - 8 = 460px, from the top of the first button to the bottom of the last.
        int totalH = (btnH + gap) * 18 - gap; // 18 items total
        if (relY > totalH) return false;
        int stride = (btnH + gap);
        // Integer division by the 26px stride assigns each gap to the button above it. relY 20
        // lies 2px below the first button but still gives index 0, and relY 30 gives index 1.
        int index = relY / stride;
        if (index > 18 - 1) return false;
        switch (index) {
            case 0 -> adjustCount(-8);
            case 1 -> adjustCount(8);
            case 2 -> adjustRadius(-4);
            case 3 -> adjustRadius(4);
            case 4 -> sendGather(false, TYPE_WOOD);
            case 5 -> sendGather(true, TYPE_WOOD);
            case 6 -> sendGather(false, TYPE_STONE);
            case 7 -> sendGather(true, TYPE_STONE);
            case 8 -> sendGatherArea(false, TYPE_WOOD);
            case 9 -> sendGatherArea(true, TYPE_WOOD);
            case 10 -> sendGatherArea(false, TYPE_STONE);
            case 11 -> sendGatherArea(true, TYPE_STONE);
            case 12 -> cancelGather(false);
            case 13 -> cancelGather(true);
            case 14 -> recall();
            case 15 -> setAllFollow(true);
            case 16 -> setAllFollow(false);
            case 17 -> showCommands = false;
            default -> {}
        }
        return true;
    }

    /**
     * Applies to all allies at once, then sets the status and requests a snapshot. Does nothing at
     * all when method_1562 yields null.
     */
    private void setAllFollow(boolean follow) {
        if (class_310.method_1551().method_1562() != null) {
            net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new ExtinguishedNetworking.ArmySetAllFollowPayload(follow));
            lastAction = follow ? "All set to FOLLOW" : "All set to STAY";
            lastActionTicks = 0;
            requestSnapshot();
        }
    }

    /**
     * Uses the same guard, status and snapshot steps as setAllFollow, with no target argument.
     */
    private void recall() {
        if (class_310.method_1551().method_1562() != null) {
            net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new ExtinguishedNetworking.ArmyRecallPayload());
            lastAction = "Recall requested";
            lastActionTicks = 0;
            requestSnapshot();
        }
    }

    /**
     * Copies the given list, so later changes to the caller's list do not alter this one, then
     * sorts by name ignoring case. Row positions and scrolling index into this order. The argument
     * must not be null, because the copy reads it.
     */
    public void applySnapshot(List<ExtinguishedNetworking.ArmyEntry> list) {
        this.entries = new ArrayList<>(list);
        this.entries.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));
    }

    @Override
    public void method_25419() {
        // Returns to the screen that opened this one; the client then calls method_25432.
        this.field_22787.method_1507(parent);
    }

    // Runs whenever the client replaces this screen: on close, and when the server opens the ally
    // inventory over it.
    @Override
    public void method_25432() {
        // Restore menu blur
        if (savedMenuBlur != null) {
            // A failure while restoring is swallowed, and savedMenuBlur is still cleared below.
            try {
                class_7172<Integer> opt = class_310.method_1551().field_1690.method_57702();
                if (opt != null) opt.method_41748(savedMenuBlur);
            } catch (Throwable ignored) {}
            // Cleared so that a later method_25426 on this same instance saves the value in effect
            // at that time.
            savedMenuBlur = null;
        }
    }

    /**
     * Moves one row per event, whatever the amount's size, against the same 11-row count the draw
     * code uses. With 15 entries maxScroll is 4, so scroll stays within 0..4. The event is always
     * consumed, even over the overlay.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int h = PANEL_H;
        int listHeight = h - 28 - 12;
        int rowH = ROW_H;
        int visible = Math.max(0, listHeight / rowH);
        int maxScroll = Math.max(0, entries.size() - visible);
        if (verticalAmount > 0) {
            scroll = Math.max(0, scroll - 1);
        } else if (verticalAmount < 0) {
            scroll = Math.min(maxScroll, scroll + 1);
        }
        return true;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Reset before any drawing, so a region hovered in an earlier frame leaves no tip behind.
        hoverTip = null;
        int listX = 20;
        int listY = (this.field_22790 - PANEL_H) / 2;
        int w = PANEL_W, h = PANEL_H;
        // The list panel sits at x 20 and is 360 by 220. method_25402 repeats its x and width as
        // literals.
        drawPanel(ctx, listX, listY, w, h, 0xA0101010, 0x40181818);

        // Title header
        drawHeader(ctx, listX, listY, w, "Army", 0xFFCCE6FF);

        // Search box
        int searchY = listY + 22;
        drawSearchBox(ctx, listX + 8, searchY, w - 16, mouseX, mouseY);

        // Commands toggle button header
        int headerW = 180;
        // The Commands header is 180px wide, centred, 12px from the top and 28px tall;
        // method_25402 repeats these numbers for its toggle test.
        int headerX = (this.field_22789 - headerW) / 2;
        int headerY = 12;
        int headerH = 28;
        drawPanel(ctx, headerX, headerY, headerW, headerH, 0xB0151515, 0x40151515);
        drawHeader(ctx, headerX, headerY, headerW, "Commands", 0xFFF0F0F0);
        String hint = showCommands ? "Click to close" : "Click to open";
        // Right-aligned 8px inside the header by subtracting the hint's measured width.
        ctx.method_51433(this.field_22793, hint, headerX + headerW - 8 - this.field_22793.method_1727(hint), headerY + 6, 0xFFB0C8FF, false);
        if (mouseX >= headerX && mouseX <= headerX + headerW && mouseY >= headerY && mouseY <= headerY + headerH) {
            hoverTip = showCommands ? "Close commands" : "Open commands";
        }

        // Drawing order sets stacking: the list, then the focused panel over its lower right, then
        // the status line, then the overlay, and the tooltip on top.
        renderArmyList(ctx, listX, listY, w, h, mouseX, mouseY);
        if (focusedAlly != null) {
            renderFocusedPanel(ctx, listX, listY, w, h);
        }
        if (lastAction != null && !lastAction.isEmpty() && lastActionTicks < 200) {
            // Alpha runs from 255 at tick 0 to 155 at tick 100 and 56 at tick 199. The dark copy
            // 1px down and right is drawn first as a shadow, 24px above the panel bottom.
            int alpha = Math.max(40, 255 - lastActionTicks);
            int col = (alpha << 24) | 0x00FFFFFF;
            int sx = listX + 12;
            int sy = listY + h - 12 - 12;
            ctx.method_51433(this.field_22793, lastAction, sx + 1, sy + 1, 0x66000000, false);
            ctx.method_51433(this.field_22793, lastAction, sx, sy, col, false);
        }
        if (showCommands) {
            renderCommandsOverlay(ctx, mouseX, mouseY);
        }
        if (hoverTip != null && !hoverTip.isEmpty()) {
            drawTooltip(ctx, hoverTip, mouseX + 12, mouseY + 12);
        }
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    /**
     * Tests regions in a fixed order: the Commands header, the overlay, the list rows, then the
     * focused panel's buttons. The first hit consumes the click, and anything unclaimed goes to
     * the superclass.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Commands toggle click
        int headerW = 180;
        int headerX = (this.field_22789 - headerW) / 2;
        int headerY = 12;
        int headerH = 28;
        if (mouseX >= headerX && mouseX <= headerX + headerW && mouseY >= headerY && mouseY <= headerY + headerH) {
            showCommands = !showCommands;
            return true;
        }
        if (showCommands) {
            if (handleCommandsOverlayClick((int) mouseX, (int) mouseY)) return true;
            // Allow clicking elsewhere to fall through
        }
        // The rows start 42px below the panel top at x 28, matching renderArmyList's x + 12 - 4
        // with x 20. rowsVisible uses the unfiltered count exactly as the draw code does.
        int panelY = (this.field_22790 - PANEL_H) / 2;
        int listY = panelY + 42;
        int listX = 28;
        int listHeight = PANEL_H - 28 - 12;
        int rowH = ROW_H;
        int rowsVisible = Math.min(entries.size(), Math.max(0, listHeight / rowH));
        if (mouseY >= listY && mouseY < listY + rowsVisible * rowH) {
            // Build filtered list like in render
            List<ExtinguishedNetworking.ArmyEntry> filtered = new ArrayList<>();
            String needle = searchTerm.toLowerCase();
            for (var e : entries) {
                if (!needle.isEmpty() && !e.name().toLowerCase().contains(needle)) continue;
                filtered.add(e);
            }

            int relY = (int) mouseY - listY;
            int row = relY / rowH;
            // Clamped the same way renderArmyList clamps it, so idx names the entry drawn in that
            // row. For example, scroll 4 with 15 entries and a filter leaving 5 gives start 0.
            int start = Math.min(scroll, Math.max(0, filtered.size() - rowsVisible));
            int idx = start + row;
            if (idx >= 0 && idx < filtered.size()) {
                ExtinguishedNetworking.ArmyEntry e = filtered.get(idx);
                int ry = listY + row * rowH;
                // Buttons: Follow/Stay chip, Upgrade, Recall, Gear
                int gearW = 42;
                // 366 equals x + w - 14 with x 20 and w 360, so gearX is 324, recallX 272 and upgX
                // 220, matching the drawn buttons. chipX depends on the measured chip label width.
                int gearX = 366 - gearW;
                int gearH = 14;
                int recallW = 46;
                int recallX = gearX - 6 - recallW;
                int recallH = 14;
                // Upgrade button between chip and recall
                int upgW = 46;
                int upgX = recallX - 6 - upgW;
                int upgH = 14;
                String chipLabel = e.follow() ? "FOLLOW" : "STAY";
                int chipW = this.field_22793.method_1727(chipLabel) + 8;
                int chipX = upgX - 6 - chipW;
                // Buttons are tested right to left. The gear, recall and upgrade hit boxes are
                // 14px tall like their drawn rectangles, while the chip uses the full 16px row.
                if (mouseX >= gearX && mouseX <= gearX + gearW && mouseY >= ry && mouseY <= ry + gearH) {
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new ExtinguishedNetworking.AllyOpenInventoryPayload(e.id()));
                    lastAction = "Opening inventory: " + e.name();
                    lastActionTicks = 0;
                    return true;
                }
                if (mouseX >= recallX && mouseX <= recallX + recallW && mouseY >= ry && mouseY <= ry + recallH) {
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new ExtinguishedNetworking.AllyRecallPayload(e.id()));
                    lastAction = "Recalling " + e.name();
                    lastActionTicks = 0;
                    requestSnapshot();
                    return true;
                }
                if (mouseX >= upgX && mouseX <= upgX + upgW && mouseY >= ry && mouseY <= ry + upgH) {
                    // Try upgrade
                    if (e.level() < 10 && e.canUpgrade()) {
                        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new ExtinguishedNetworking.ArmyUpgradePayload(e.type()));
                        lastAction = "Upgrade requested: " + e.type();
                    } else {
                        // When the upgrade is refused, nothing is sent and the status text gives
                        // the reason.
                        lastAction = e.level() >= 10 ? "Already max level" : ("Need x" + e.cost() + " Ward Charms");
                    }
                    lastActionTicks = 0;
                    return true;
                }
                if (mouseX >= chipX && mouseX <= chipX + chipW && mouseY >= ry && mouseY <= ry + rowH) {
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new ExtinguishedNetworking.AllySetFollowPayload(e.id(), !e.follow()));
                    lastAction = "Toggled follow for " + e.name();
                    lastActionTicks = 0;
                    requestSnapshot();
                    return true;
                }
                // Clicking anywhere on the row (except on the buttons) opens inventory
                int barLeft = listX;
                int barRight = chipX - 6;
                if (mouseX >= barLeft && mouseX <= barRight && mouseY >= ry && mouseY <= ry + rowH) {
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new ExtinguishedNetworking.AllyOpenInventoryPayload(e.id()));
                    lastAction = "Opening inventory: " + e.name();
                    lastActionTicks = 0;
                    return true;
                }
            }
        }

        // Click on focused panel buttons
        if (focusedAlly != null) {
            // Find target first
            ExtinguishedNetworking.ArmyEntry target = null;
            // Rows are tested first, so where a row overlaps these buttons the row gets the click.
            // The target is found by a linear id search; if it is missing from the latest
            // snapshot, no button here responds, just as renderFocusedPanel draws nothing.
            for (var e : entries) { if (e.id().equals(focusedAlly)) { target = e; break; } }
            if (target != null) {
                int panelW = 220;
                int panelH = 150;
                // 380 is x + w of the list panel, so px is 148 and py matches renderFocusedPanel.
                // rowY sits 28px above the panel bottom.
                int px = 380 - panelW - 12;
                int py = (this.field_22790 - PANEL_H) / 2 + PANEL_H - panelH - 12;
                int rowY = py + panelH - 28;
                int btnH = 16;
                int gap = 6;
                int totalBtnW = panelW - 20;
                // segment = (200 - 18) / 4 = 45 after integer division, placing the buttons at px
                // + 10, + 61, + 112 and + 163.
                int segment = (totalBtnW - gap * 3) / 4;
                int followX = px + 10;
                int stayX = followX + segment + gap;
                int recallX = stayX + segment + gap;
                int gearX = recallX + segment + gap;
                if (mouseX >= followX && mouseX <= followX + segment && mouseY >= rowY && mouseY <= rowY + btnH) {
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new ExtinguishedNetworking.AllySetFollowPayload(target.id(), true));
                    lastAction = "Set FOLLOW: " + target.name();
                    lastActionTicks = 0;
                    requestSnapshot();
                    return true;
                } else if (mouseX >= stayX && mouseX <= stayX + segment && mouseY >= rowY && mouseY <= rowY + btnH) {
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new ExtinguishedNetworking.AllySetFollowPayload(target.id(), false));
                    lastAction = "Set STAY: " + target.name();
                    lastActionTicks = 0;
                    requestSnapshot();
                    return true;
                } else if (mouseX >= recallX && mouseX <= recallX + segment && mouseY >= rowY && mouseY <= rowY + btnH) {
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new ExtinguishedNetworking.AllyRecallPayload(target.id()));
                    lastAction = "Recalling " + target.name();
                    lastActionTicks = 0;
                    requestSnapshot();
                    return true;
                } else if (mouseX >= gearX && mouseX <= gearX + segment && mouseY >= rowY && mouseY <= rowY + btnH) {
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new ExtinguishedNetworking.AllyOpenInventoryPayload(target.id()));
                    lastAction = "Opening inventory: " + target.name();
                    lastActionTicks = 0;
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Draws up to 11 rows from the clamped start. Each row has a name over a gradient health bar,
     * a damage and level chip, and right-aligned follow chip, upgrade, Recall and Gear controls.
     * Hover checks set hoverTip for method_25394 to draw.
     */
    private void renderArmyList(class_332 ctx, int x, int y, int w, int h, int mouseX, int mouseY) {
        int listX = x + 12 - 4; // shift 4px left
        int listY = y + 42;
        int rowH = ROW_H;
        int listHeight = h - 28 - 12;
        // rows comes from the unfiltered size, so the dark backdrop keeps the full list's height
        // when the filter matches fewer entries and the loop breaks early.
        int rows = Math.min(entries.size(), Math.max(0, listHeight / rowH));
        ctx.method_25294(listX - 2, listY - 2, x + w - 8, listY + rows * rowH + 2, 0xD0181818);
        // Build filtered entries by search term (overall name)
        List<ExtinguishedNetworking.ArmyEntry> filtered = new ArrayList<>();
        String needle = searchTerm.toLowerCase();
        for (var e : entries) {
            if (!needle.isEmpty() && !e.name().toLowerCase().contains(needle)) continue;
            filtered.add(e);
        }

        // Clamping against the filtered size keeps the last page full: 20 matches with scroll 15
        // gives start 9 and shows entries 9 through 19.
        int start = Math.min(scroll, Math.max(0, filtered.size() - rows));
        for (int i = 0; i < rows; i++) {
            int idx = start + i;
            if (idx < 0 || idx >= filtered.size()) break;
            var e = filtered.get(idx);
            int ry = listY + i * rowH;
            boolean isFocused = focusedAlly != null && focusedAlly.equals(e.id());
            // The focused ally gets a blue tint. Other rows alternate two faint fills by on-screen
            // position i, not by list index.
            int zebra = isFocused ? 0x204080FF : ((i % 2 == 0) ? 0x10FFFFFF : 0x10100000);
            ctx.method_25294(listX, ry, x + w - 16, ry + rowH, zebra);
            // Row layout: name bar at left, buttons on right
            String chip = e.follow() ? "FOLLOW" : "STAY";
            int chipW = this.field_22793.method_1727(chip) + 8;

            // Gear button (inventory), placed rightmost
            int gearW = 42;
            // With x 20 and w 360, gear spans 324..366, recall 272..318 and upgrade 220..266, and
            // the chip ends 6px before 220. method_25402 hard-codes the same right edge.
            int gearX = x + w - 14 - gearW; // inside the right padding
            int gearY = ry;
            int gearH = rowH - 2;
            ctx.method_25294(gearX - 1, gearY - 1, gearX + gearW + 1, gearY + gearH + 1, 0x80222222);
            ctx.method_25294(gearX, gearY, gearX + gearW, gearY + gearH, 0xFF444444);
            String gearTxt = "Gear";
            int gtw = this.field_22793.method_1727(gearTxt);
            ctx.method_51433(this.field_22793, gearTxt, gearX + (gearW - gtw) / 2, gearY + 2, 0xFFE6E6E6, false);
            if (mouseX >= gearX && mouseX <= gearX + gearW && mouseY >= gearY && mouseY <= gearY + gearH) {
                hoverTip = "Open ally inventory";
            }

            // Recall button
            int recallW = 46;
            int recallX = gearX - 6 - recallW;
            int recallY = ry;
            int recallH = rowH - 2;
            ctx.method_25294(recallX - 1, recallY - 1, recallX + recallW + 1, recallY + recallH + 1, 0x80222222);
            ctx.method_25294(recallX, recallY, recallX + recallW, recallY + recallH, 0xFF444444);
            String rc = "Recall";
            int rcw = this.field_22793.method_1727(rc);
            ctx.method_51433(this.field_22793, rc, recallX + (recallW - rcw) / 2, recallY + 2, 0xFFE6E6E6, false);
            if (mouseX >= recallX && mouseX <= recallX + recallW && mouseY >= recallY && mouseY <= recallY + recallH) {
                hoverTip = "Teleport ally to you";
            }

            // Upgrade button, shows "Max" at max level
            int upgW = 46;
            int upgX = recallX - 6 - upgW;
            int upgY = ry;
            int upgH = rowH - 2;
            // Level 10 is the cap used throughout this class. The button is drawn highlighted only
            // below that level and when canUpgrade() is true.
            boolean maxed = e.level() >= 10;
            boolean canUp = !maxed && e.canUpgrade();
            int upColor = canUp ? 0xFF3F7A2D : 0xFF2F2F2F;
            ctx.method_25294(upgX - 1, upgY - 1, upgX + upgW + 1, upgY + upgH + 1, 0x80222222);
            ctx.method_25294(upgX, upgY, upgX + upgW, upgY + upgH, upColor);
            String up = maxed ? "Max" : ("Upg (" + e.cost() + ")");
            int upw = this.field_22793.method_1727(up);
            int upCol = canUp ? 0xFFE6E6E6 : 0xFF9A9A9A;
            ctx.method_51433(this.field_22793, up, upgX + (upgW - upw) / 2, upgY + 2, upCol, false);
            if (mouseX >= upgX && mouseX <= upgX + upgW && mouseY >= upgY && mouseY <= upgY + upgH) {
                // The kill progress line is added to the tip only when the ally can't upgrade and
                // isn't maxed.
                String xpTip = (e.level() >= 10) ? "Max level" : ("Kills: " + e.xp() + "/" + e.xpNeeded());
                hoverTip = canUp ? ("Upgrade using Ward Charms x" + e.cost())
                        : (maxed ? "Maxed" : ("Need x" + e.cost() + " Ward Charms\n" + xpTip));
            }

            // Follow/Stay chip
            int chipX = upgX - 6 - chipW;
            int chipCol = e.follow() ? 0xFF2B9FA0 : 0xFFE0A14A;
            int chipEdge = e.follow() ? 0x802B9FA0 : 0x80E0A14A;
            ctx.method_25294(chipX - 1, ry - 1, chipX + chipW + 1, ry + rowH - 1, chipEdge);
            ctx.method_25294(chipX, ry, chipX + chipW, ry + rowH - 2, chipCol);
            ctx.method_51433(this.field_22793, chip, chipX + 4, ry + 2, 0xFF0E0E0E, false);
            if (mouseX >= chipX && mouseX <= chipX + chipW && mouseY >= ry && mouseY <= ry + rowH) {
                hoverTip = e.follow() ? "Click to set STAY" : "Click to set FOLLOW";
            }

            // Health bar with gradient
            float cur = Math.max(0.0f, e.health());
            float max = Math.max(1.0f, e.maxHealth());
            float t = Math.min(1.0f, cur / max);
            // Spans from listX to the chip minus margins, so the width changes with the chip
            // label's measured width.
            int barW = (chipX - 8) - listX - 6; // stop a bit before chip area
            int barH = 6;
            int bx = listX;
            int by = ry + rowH - 8;
            ctx.method_25294(bx - 1, by - 1, bx + barW + 1, by + barH + 1, 0x40000000); // shadow
            ctx.method_25294(bx, by, bx + barW, by + barH, 0x80303030); // track
            // gradient fill
            int fill = (int) (barW * t);
            if (fill > 0) {
                int steps = Math.max(1, fill);
                // Draws the fill in 2px strips, each coloured by its start offset within the fill.
                // A fill of 10 draws strips at 0, 2, 4, 6 and 8 with progress 0 to 0.8, so the
                // gradient spans only the filled part.
                for (int s = 0; s < steps; s += 2) {
                    float prog = s / (float) fill;
                    int gcol = lerpColor(0xFF5FD68A, 0xFFFF7D7D, prog);
                    ctx.method_25294(bx + s, by, bx + Math.min(fill, s + 2), by + barH, gcol);
                }
            }

            // Name in left area above HP bar (render on top of bar)
            String label = e.name();
            int maxW = barW - 6;
            // Drops one character and appends an ellipsis; once the label ends in an ellipsis,
            // each pass removes it plus one more character before adding it back. The loop stops
            // at one character even if the label still overflows.
            while (this.field_22793.method_1727(label) > maxW && label.length() > 1) {
                label = label.substring(0, label.length() - (label.endsWith("\u2026") ? 2 : 1)) + "\u2026";
            }
            int nameCol = isFocused ? 0xFFCCE6FF : 0xFFF7F7F7;
            ctx.method_51433(this.field_22793, label, bx, ry + 1, nameCol, false);

            // Compact stat chip on top-right of the row for DMG and LVL
            String dmgStr = String.format("%.1f", e.damage());
            String lvlStr = "Lv" + e.level();
            String statStr = dmgStr + " \u00b7 " + lvlStr;
            int statW = this.field_22793.method_1727(statStr) + 6;
            int statX = bx + barW - statW;
            int statY = ry + 1;
            ctx.method_25294(statX - 1, statY - 1, statX + statW + 1, statY + 10, 0x60222222);
            ctx.method_25294(statX, statY, statX + statW, statY + 9, 0xFF2E2E2E);
            ctx.method_51433(this.field_22793, statStr, statX + 3, statY + 1, 0xFFE0E0E0, false);
            if (mouseX >= statX && mouseX <= statX + statW && mouseY >= statY && mouseY <= statY + 10) {
                String tip = "Damage: " + dmgStr + "  Level: " + e.level();
                // The kill progress line is added only below level 10.
                if (e.level() < 10) tip += "\nKills: " + e.xp() + "/" + e.xpNeeded();
                hoverTip = tip;
            }
        }
    }

    /**
     * Draws the detail panel 12px inside the list panel's bottom-right corner. It holds a glowing
     * outline, name, type, level, upgrade status, a rotating model, HP and kill bars, display
     * multipliers and four action buttons, whose positions method_25402 recomputes.
     */
    private void renderFocusedPanel(class_332 ctx, int x, int y, int w, int h) {
        // find target
        ExtinguishedNetworking.ArmyEntry target = null;
        for (var e : entries) {
            if (e.id().equals(focusedAlly)) { target = e; break; }
        }
        // Nothing is drawn when the focused id is missing from the latest entries.
        if (target == null) return;

        // Focused panel (bottom-right) with model preview
        int panelW = 220;
        int panelH = 150;
        int px = x + w - panelW - 12;
        int py = y + h - panelH - 12;
        // Animated glow outline
        int pulse = (uiPulse % 40);
        // Triangle wave over the 40-step cycle: pulse 0 gives 0, 10 gives 0.5, 20 gives 1 and 30
        // gives 0.5, so the outline brightens and dims evenly.
        int edgeCol = lerpColor(0x60333333, 0x90666666, (pulse < 20 ? pulse/20f : (40-pulse)/20f));
        ctx.method_25294(px - 3, py - 3, px + panelW + 3, py + panelH + 3, 0x40000000);
        ctx.method_25294(px - 2, py - 2, px + panelW + 2, py + panelH + 2, edgeCol);
        // Base panel
        drawPanel(ctx, px, py, panelW, panelH, 0xB01A1A1A, 0x50101010);
        // Name + level badge
        String title = target.name();
        int tw = this.field_22793.method_1727(title);
        ctx.method_51433(this.field_22793, title, px + (panelW - tw) / 2, py + 6, 0xFFF4F4F4, false);
        String lvlStr = "Level " + target.level();
        String typeStr = "Type: " + target.type();
        ctx.method_51433(this.field_22793, typeStr, px + 10, py + 24, 0xFFB0C8FF, false);
        ctx.method_51433(this.field_22793, lvlStr, px + panelW - 10 - this.field_22793.method_1727(lvlStr), py + 24, 0xFFE6E6E6, false);
        // Upgrade status line
        String upgStatus;
        if (target.level() >= 10) upgStatus = "Max level reached";
        else if (target.canUpgrade()) upgStatus = "Upgrade cost: " + target.cost() + " Ward Charms";
        else upgStatus = "Need " + target.cost() + " Ward Charms";
        ctx.method_51433(this.field_22793, upgStatus, px + 10, py + 38, target.canUpgrade() ? 0xFF3F7A2D : 0xFF8A8A8A, false);

        // 3D model preview
        class_1309 preview = getOrCreatePreview(target.type());
        int modelAreaX = px + 12;
        if (preview != null) {
            // pitch swings between -20 and 20 once per 40-step cycle. yaw advances 9 degrees per
            // step, which is one full turn per cycle since 40 times 9 is 360.
            float pitch = (float) Math.sin((uiPulse / 40f) * Math.PI * 2) * 20f; // swaying head
            float yaw = (uiPulse * 9.0f) % 360f; // rotating
            float hgt = Math.max(0.6f, Math.min(2.6f, preview.method_17682()));
            // Size scales inversely with height clamped to 0.6..2.6, then to 18..48. Height 1.8
            // gives 36 / 1.125 = 32, 2.6 gives 22, and 0.6 would give 96 and is capped at 48.
            int size = Math.max(18, Math.min(48, (int)(36f / (hgt/1.6f)))); // scale by height
            class_490.method_2486(ctx, modelAreaX + 28, py + 110, size, 0, 0, 0.0f, yaw, pitch, preview);
        }

        // Health bar (big) on right
        int barsX = px + 74;
        int barsY = py + 54;
        int barW = panelW - 84;
        drawStatBar(ctx, barsX, barsY, barW, 10, target.health(), target.maxHealth(), 0xFF5FD68A, 0xFFFF7D7D, String.format("HP %.1f / %.1f", target.health(), target.maxHealth()));
        barsY += 18;
        // XP bar
        float xpCur = target.xp();
        // Floored at 1 before the bar divides by it. At level 10 or above the label reads XP: Max
        // while the bar still plots xp against xpNeeded.
        float xpNeed = Math.max(1, target.xpNeeded());
        String xpLabel = (target.level() >= 10) ? "XP: Max" : String.format("Kills %d / %d", (int)xpCur, (int)xpNeed);
        drawStatBar(ctx, barsX, barsY, barW, 10, xpCur, xpNeed, 0xFF6AA6E0, 0xFF3F5A90, xpLabel);
        barsY += 20;
        // DMG info area
        float dmg = target.damage();
        // Computed here for display only: level 4 shows damage x1.60 and health scale x1.80.
        float dmgMult = 1.0f + target.level() * 0.15f;
        float hpMult = 1.0f + target.level() * 0.20f;
        String dmgLine = String.format("Damage: %.1f (x%.2f)", dmg, dmgMult);
        String hpLine = String.format("Health Scale: x%.2f", hpMult);
        ctx.method_51433(this.field_22793, dmgLine, barsX, barsY, 0xFFE0E0E0, false);
        ctx.method_51433(this.field_22793, hpLine, barsX, barsY + 12, 0xFFCCE6FF, false);

        // Action buttons row bottom: Follow | Stay | Recall | Gear
        int btnRowY = py + panelH - 28;
        int btnH = 16;
        int gap = 6;
        int totalBtnW = panelW - 20;
        // Uses the same geometry as the click test: segment 45 and a 6px gap, starting at px + 10.
        int segment = (totalBtnW - gap * 3) / 4;
        // Follow
        int bx = px + 10;
        drawMiniButton(ctx, bx, btnRowY, segment, btnH, 0xFF2B9FA0, "Follow");
        // Stay
        int sxStay = bx + segment + gap;
        drawMiniButton(ctx, sxStay, btnRowY, segment, btnH, 0xFFE0A14A, "Stay");
        // Recall
        int sxRecall = sxStay + segment + gap;
        drawMiniButton(ctx, sxRecall, btnRowY, segment, btnH, 0xFF444444, "Recall");
        // Gear (inventory)
        int sxGear = sxRecall + segment + gap;
        drawMiniButton(ctx, sxGear, btnRowY, segment, btnH, 0xFF6A6AE0, "Gear");
    }

    /**
     * Fills by cur / max clamped to 0..1, with max floored at 0.0001 so a zero or negative max
     * cannot divide by zero. The label is centred 10px above the bar.
     */
    private void drawStatBar(class_332 ctx, int x, int y, int w, int h, float cur, float max, int startColor, int endColor, String label) {
        max = Math.max(0.0001f, max);
        float t = Math.min(1.0f, Math.max(0.0f, cur / max));
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0x80222222);
        ctx.method_25294(x, y, x + w, y + h, 0xFF202020);
        int fill = (int) (w * t);
        if (fill > 0) {
            int steps = Math.max(1, fill);
            for (int s = 0; s < steps; s += 2) {
                float prog = s / (float) fill;
                int gcol = lerpColor(startColor, endColor, prog);
                ctx.method_25294(x + s, y, x + Math.min(fill, s + 2), y + h, gcol);
            }
        }
        // pulse highlight
        float pulse = (uiPulse % 40) / 40f;
        // wave runs from -1 to 1 and is mapped to 0..1, so the 4px highlight slides between 20%
        // and 80% of the filled width; with fill 100 it moves from x + 20 to x + 80. Fills of 4px
        // or less get no highlight.
        float wave = (float) Math.sin(pulse * Math.PI * 2.0);
        if (fill > 4) {
            int hlX = x + (int)(fill * (0.2f + 0.6f * (wave*0.5f + 0.5f)));
            ctx.method_25294(hlX - 2, y, hlX + 2, y + h, 0x40FFFFFF);
        }
        int lw = this.field_22793.method_1727(label);
        ctx.method_51433(this.field_22793, label, x + (w - lw) / 2, y - 10, 0xFFE6E6E6, false);
    }

    /**
     * Returns the cached entity when typeId matches the last one built. Otherwise it parses
     * typeId, looks it up in class_7923.field_41177 and creates an instance with field_1687 of
     * field_22787. Only a class_1309 result is cached and returned; each null step and any
     * Throwable give null and leave the old cache in place.
     */
    private class_1309 getOrCreatePreview(String typeId) {
        try {
            if (this.field_22787 == null || this.field_22787.field_1687 == null) return null;
            if (typeId == null || typeId.isEmpty()) return null;
            if (focusedPreview != null && typeId.equals(focusedPreviewType)) return focusedPreview;
            class_2960 id = class_2960.method_12829(typeId);
            if (id == null) return null;
            class_1299<?> t = class_7923.field_41177.method_10223(id);
            if (t == null) return null;
            class_1297 ent = t.method_5883(this.field_22787.field_1687);
            if (ent instanceof class_1309 living) {
                this.focusedPreview = living;
                this.focusedPreviewType = typeId;
                return living;
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Draws a shadow 2px outside, a gradient from base to the same RGB at alpha 0xB0, a light top
     * and left edge, and a dark bottom and right edge. For example, base 0xA0101010 gives mid
     * 0xB0101010.
     */
    private void drawPanel(class_332 ctx, int x, int y, int w, int h, int base, int shadow) {
        ctx.method_25294(x - 2, y - 2, x + w + 2, y + h + 2, shadow);
        int mid = (base & 0x00FFFFFF) | 0xB0000000;
        ctx.method_25296(x, y, x + w, y + h, base, mid);
        ctx.method_25294(x, y, x + w, y + 1, 0x40FFFFFF);
        ctx.method_25294(x, y + h - 1, x + w, y + h, 0x40000000);
        ctx.method_25294(x, y, x + 1, y + h, 0x40FFFFFF);
        ctx.method_25294(x + w - 1, y, x + w, y + h, 0x40000000);
    }

    /**
     * Draws only a 20px translucent strip with text 8px in and 6px down; the caller draws the
     * panel around it.
     */
    private void drawHeader(class_332 ctx, int x, int y, int w, String text, int color) {
        ctx.method_25294(x, y, x + w, y + 20, 0x30101010);
        ctx.method_51433(this.field_22793, text, x + 8, y + 6, color, false);
    }

    /**
     * Display only, with no focus state: method_25400 and method_25404 edit searchTerm wherever
     * the mouse is. Hover only changes the outline and sets hoverTip.
     */
    private void drawSearchBox(class_332 ctx, int x, int y, int w, int mouseX, int mouseY) {
        int h = 14;
        boolean hover = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
        int outline = hover ? 0xFF4FA2FF : 0xFF303030;
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0x40000000);
        ctx.method_25294(x, y, x + w, y + h, 0x80222222);
        ctx.method_25294(x, y, x + w, y + 1, outline);
        ctx.method_25294(x, y + h - 1, x + w, y + h, outline);
        String placeholder = searchTerm.isEmpty() ? "Search allies..." : searchTerm;
        int col = searchTerm.isEmpty() ? 0xFF6E6E6E : 0xFFE6E6E6;
        ctx.method_51433(this.field_22793, placeholder, x + 4, y + 3, col, false);
        if (hover) {
            hoverTip = searchTerm.isEmpty() ? "Type to filter ally list" : "Press ESC to clear";
        }
    }

    /**
     * Width is the measured text plus 8px, and the height is fixed at 12px.
     */
    private void drawTooltip(class_332 ctx, String text, int x, int y) {
        int w = this.field_22793.method_1727(text) + 8;
        int h = 12;
        ctx.method_25294(x - 2, y - 2, x + w + 2, y + h + 2, 0x90000000);
        ctx.method_25294(x, y, x + w, y + h, 0xF0252525);
        ctx.method_51433(this.field_22793, text, x + 4, y + 2, 0xFFE6E6E6, false);
    }

    /**
     * The label is centred horizontally by its measured width and drawn in near-black over the
     * fill.
     */
    private void drawMiniButton(class_332 ctx, int x, int y, int w, int h, int color, String label) {
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0x80222222);
        ctx.method_25294(x, y, x + w, y + h, color);
        int lw = this.field_22793.method_1727(label);
        ctx.method_51433(this.field_22793, label, x + (w - lw) / 2, y + 3, 0xFF0E0E0E, false);
    }

    /**
     * Interpolates each ARGB channel separately with t clamped to 0..1, truncating toward zero.
     * 0xFF5FD68A to 0xFFFF7D7D at 0.5 gives 0xFFAFA983, and >>> with masks keeps the alpha byte
     * unsigned.
     */
    private static int lerpColor(int c0, int c1, float t) {
        t = Math.max(0.0f, Math.min(1.0f, t));
        int a0 = (c0 >>> 24) & 0xFF, r0 = (c0 >>> 16) & 0xFF, g0 = (c0 >>> 8) & 0xFF, b0 = c0 & 0xFF;
        int a1 = (c1 >>> 24) & 0xFF, r1 = (c1 >>> 16) & 0xFF, g1 = (c1 >>> 8) & 0xFF, b1 = c1 & 0xFF;
        int a = (int)(a0 + (a1 - a0) * t);
        int r = (int)(r0 + (r1 - r0) * t);
        int g = (int)(g0 + (g1 - g0) * t);
        int b = (int)(b0 + (b1 - b0) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Appends printable characters to searchTerm. The length test runs before appending, so a
     * 32-character term still takes one more and the term stops at 33. Returning false leaves
     * newline, carriage return, tab and other control characters to the caller.
     */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Consumed even when the term is already empty.
        if (chr == 27) { // ESC clears
            searchTerm = "";
            return true;
        }
        if (chr == '\n' || chr == '\r' || chr == '\t') return false;
        if (Character.isISOControl(chr)) return false;
        if (searchTerm.length() > 32) return false;
        searchTerm += chr;
        return true;
    }

    /**
     * Backspace removes the last search character and is consumed only when the term is not empty.
     * With an empty term, both backspace and Escape go to the superclass handler.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Backspace handling
        if (keyCode == 259 && !searchTerm.isEmpty()) { // GLFW_KEY_BACKSPACE = 259
            searchTerm = searchTerm.substring(0, searchTerm.length() - 1);
            return true;
        }
        // Escape clears a search before it closes the screen
        if (keyCode == 256 && !searchTerm.isEmpty()) { searchTerm = ""; return true; }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
