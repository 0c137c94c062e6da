package app.layers;

import android.content.res.Resources;
import app.callback2.ApplicationModel;
import java.util.ArrayList;
import no.soldetec.data.model.metadata.AreaDrawingRule;
import no.soldetec.data.model.metadata.DrawingRule;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.norgeskart.R;

/**
 * A fixed catalogue of drawing rules keyed by integer id: letter pins, colour pins, icon pins,
 * line styles, area styles and image markers. Most families encode their colour and style in the
 * id digits, as described inside populateDrawingRules.
 */
public final class LayerCatalog extends ApplicationModel {

    /**
     * Builds the full set of drawing rules and installs it on metadataModel with a single
     * setDrawingRules call at the end. The integer ids are the keys. No id appears twice in this
     * method. The list keeps insertion order, not id order: 10011 comes after 92515, and 59999
     * comes before 50004. res is used only for the letter pins, so a null res fails at the first
     * letter rule. A null metadataModel fails only at the final call, after every rule has been
     * built.
     */
    public final void populateDrawingRules(MetadataModel metadataModel, Resources res) {
        // The list is built locally and handed over only when it is complete. If anything throws
        // part-way through, metadataModel keeps the rules it had before.
        ArrayList<DrawingRule> drawingRuleList = new ArrayList<>();

        // Waypoint rules
        drawingRuleList.add(new DrawingRule(10000, "#0000FF", "pin_drawable"));
        // In this overload the id is the last argument and the two leading strings are colours,
        // unlike the id-first overloads around it. The letter is read from res when this method
        // runs, so it follows the configuration of the Resources passed in and stays fixed in the
        // rule until the method runs again. A missing string id makes getString throw
        // Resources.NotFoundException, which ends the method before setDrawingRules is reached.
        drawingRuleList.add(new DrawingRule("#FFFFFF", "#0000FF", "pin_drawable", res.getString(R.string.meta_home_letter), 10001));
        drawingRuleList.add(new DrawingRule("#FFFFFF", "#0000FF", "pin_drawable", res.getString(R.string.meta_car_letter), 10002));
        drawingRuleList.add(new DrawingRule("#FFFFFF", "#0000FF", "pin_drawable", res.getString(R.string.meta_camping_letter), 10003));
        drawingRuleList.add(new DrawingRule("#FFFFFF", "#0000FF", "pin_drawable", res.getString(R.string.meta_mountaintop_letter), 10004));
        drawingRuleList.add(new DrawingRule("#FFFFFF", "#0000FF", "pin_drawable", res.getString(R.string.meta_fishingspot_letter), 10005));
        drawingRuleList.add(new DrawingRule("#FFFFFF", "#0000FF", "pin_drawable", res.getString(R.string.meta_sighting_letter), 10006));
        // 10007 is the highest letter pin. The next rule in the 1xxxx range is the track rule
        // 10011, so this method gives no rule to 10008, 10009 or 10010.
        drawingRuleList.add(new DrawingRule("#FFFFFF", "#0000FF", "pin_drawable", res.getString(R.string.meta_geocache_letter), 10007));

        // 90000 uses the same colour and drawable as 10000. The pin families below encode their
        // meaning in the id: id = 90000 + icon block × 100 + colour slot. Block 00 is the plain
        // colour pin (90001 to 90015), block 01 is Parking, and so on up to block 25, Sight. For
        // example, 91306 = 90000 + 13 × 100 + 6, which is the Moose icon in slot 06, A-red
        // #FF0000.
        drawingRuleList.add(new DrawingRule(90000, "#0000FF", "pin_drawable"));

        // Color marker
        drawingRuleList.add(new DrawingRule(90001, "#960a18", "pin_drawable")); // Red
        // Every pin block uses the colour slots in this fixed order: 01 Red #960a18, 02 Green
        // #1B5E20, 03 Blue #004378, 04 Purple #5E35B1, 05 Black #000000, 06 A-red #FF0000, 07
        // A-green #229954, 08 A-blue #0000FF, 09 A-purple #750075, 10 Grey #757575, 11 Orange
        // #f35b04, 12 Aqua #2ec4b6, 13 Light blue #1E88E5, 14 Violet #c900ff, 15 Brown #99582a.
        // Within the pin blocks, the same slot always means the same hex.
        drawingRuleList.add(new DrawingRule(90002, "#1B5E20", "pin_drawable")); // Green
        drawingRuleList.add(new DrawingRule(90003, "#004378", "pin_drawable")); // Blue
        drawingRuleList.add(new DrawingRule(90004, "#5E35B1", "pin_drawable")); // Purple
        drawingRuleList.add(new DrawingRule(90005, "#000000", "pin_drawable")); // Black
        drawingRuleList.add(new DrawingRule(90006, "#FF0000", "pin_drawable")); // A-red
        // Slot 07 is #229954 only in the pin blocks. The line and area families put #00FF00 in
        // slot 07, so the same slot number does not give the same green on a pin as on a line or
        // area.
        drawingRuleList.add(new DrawingRule(90007, "#229954", "pin_drawable")); // A-green
        drawingRuleList.add(new DrawingRule(90008, "#0000FF", "pin_drawable")); // A-blue
        drawingRuleList.add(new DrawingRule(90009, "#750075", "pin_drawable")); // A-purple
        drawingRuleList.add(new DrawingRule(90010, "#757575", "pin_drawable")); // Grey
        drawingRuleList.add(new DrawingRule(90011, "#f35b04", "pin_drawable")); // Orange
        drawingRuleList.add(new DrawingRule(90012, "#2ec4b6", "pin_drawable")); // Aqua
        drawingRuleList.add(new DrawingRule(90013, "#1E88E5", "pin_drawable")); // Light blue
        drawingRuleList.add(new DrawingRule(90014, "#c900ff", "pin_drawable")); // Violet
        // Slot 15 is the last slot used. The slot fills the last two digits, so it has to stay at
        // 99 or below. A slot of 100 in block 01 would give 90000 + 100 + 100 = 90200 + ... that
        // is, 90201 for slot 101, which is already Car in Red.
        drawingRuleList.add(new DrawingRule(90015, "#99582a", "pin_drawable")); // Brown

        // Parking
        drawingRuleList.add(new DrawingRule(90101, "#960a18", "pin_drawable", "#FFFFFF", "parking")); // Red
        // Parking is icon block 01, with ids 90101 to 90115 in the same slot order as the colour
        // pins. This five-argument overload takes the id first, then the slot colour, the
        // drawable, "#FFFFFF" and the icon name.
        drawingRuleList.add(new DrawingRule(90102, "#1B5E20", "pin_drawable", "#FFFFFF", "parking")); // Green
        drawingRuleList.add(new DrawingRule(90103, "#004378", "pin_drawable", "#FFFFFF", "parking")); // Blue
        drawingRuleList.add(new DrawingRule(90104, "#5E35B1", "pin_drawable", "#FFFFFF", "parking")); // Purple
        drawingRuleList.add(new DrawingRule(90105, "#000000", "pin_drawable", "#FFFFFF", "parking")); // Black
        drawingRuleList.add(new DrawingRule(90106, "#FF0000", "pin_drawable", "#FFFFFF", "parking")); // A-red
        drawingRuleList.add(new DrawingRule(90107, "#229954", "pin_drawable", "#FFFFFF", "parking")); // A-green
        drawingRuleList.add(new DrawingRule(90108, "#0000FF", "pin_drawable", "#FFFFFF", "parking")); // A-blue
        drawingRuleList.add(new DrawingRule(90109, "#750075", "pin_drawable", "#FFFFFF", "parking")); // A-purple
        drawingRuleList.add(new DrawingRule(90110, "#757575", "pin_drawable", "#FFFFFF", "parking")); // Grey
        drawingRuleList.add(new DrawingRule(90111, "#f35b04", "pin_drawable", "#FFFFFF", "parking")); // Orange
        drawingRuleList.add(new DrawingRule(90112, "#2ec4b6", "pin_drawable", "#FFFFFF", "parking")); // Aqua
        drawingRuleList.add(new DrawingRule(90113, "#1E88E5", "pin_drawable", "#FFFFFF", "parking")); // Light blue
        drawingRuleList.add(new DrawingRule(90114, "#c900ff", "pin_drawable", "#FFFFFF", "parking")); // Violet
        drawingRuleList.add(new DrawingRule(90115, "#99582a", "pin_drawable", "#FFFFFF", "parking")); // Brown

        // Car
        drawingRuleList.add(new DrawingRule(90201, "#960a18", "pin_drawable", "#FFFFFF", "car")); // Red
        // Car is block 02, so its first id is 90201 = 90000 + 2 × 100 + 1.
        drawingRuleList.add(new DrawingRule(90202, "#1B5E20", "pin_drawable", "#FFFFFF", "car")); // Green
        drawingRuleList.add(new DrawingRule(90203, "#004378", "pin_drawable", "#FFFFFF", "car")); // Blue
        drawingRuleList.add(new DrawingRule(90204, "#5E35B1", "pin_drawable", "#FFFFFF", "car")); // Purple
        drawingRuleList.add(new DrawingRule(90205, "#000000", "pin_drawable", "#FFFFFF", "car")); // Black
        drawingRuleList.add(new DrawingRule(90206, "#FF0000", "pin_drawable", "#FFFFFF", "car")); // A-red
        drawingRuleList.add(new DrawingRule(90207, "#229954", "pin_drawable", "#FFFFFF", "car")); // A-green
        drawingRuleList.add(new DrawingRule(90208, "#0000FF", "pin_drawable", "#FFFFFF", "car")); // A-blue
        drawingRuleList.add(new DrawingRule(90209, "#750075", "pin_drawable", "#FFFFFF", "car")); // A-purple
        drawingRuleList.add(new DrawingRule(90210, "#757575", "pin_drawable", "#FFFFFF", "car")); // Grey
        drawingRuleList.add(new DrawingRule(90211, "#f35b04", "pin_drawable", "#FFFFFF", "car")); // Orange
        drawingRuleList.add(new DrawingRule(90212, "#2ec4b6", "pin_drawable", "#FFFFFF", "car")); // Aqua
        drawingRuleList.add(new DrawingRule(90213, "#1E88E5", "pin_drawable", "#FFFFFF", "car")); // Light blue
        drawingRuleList.add(new DrawingRule(90214, "#c900ff", "pin_drawable", "#FFFFFF", "car")); // Violet
        drawingRuleList.add(new DrawingRule(90215, "#99582a", "pin_drawable", "#FFFFFF", "car")); // Brown

        // Gapahuk
        drawingRuleList.add(new DrawingRule(90301, "#960a18", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Red
        // gapahuk_positiv is block 03, with ids 90301 to 90315.
        drawingRuleList.add(new DrawingRule(90302, "#1B5E20", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Green
        drawingRuleList.add(new DrawingRule(90303, "#004378", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Blue
        drawingRuleList.add(new DrawingRule(90304, "#5E35B1", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Purple
        drawingRuleList.add(new DrawingRule(90305, "#000000", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Black
        drawingRuleList.add(new DrawingRule(90306, "#FF0000", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // A-red
        drawingRuleList.add(new DrawingRule(90307, "#229954", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // A-green
        drawingRuleList.add(new DrawingRule(90308, "#0000FF", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // A-blue
        drawingRuleList.add(new DrawingRule(90309, "#750075", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // A-purple
        drawingRuleList.add(new DrawingRule(90310, "#757575", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Grey
        drawingRuleList.add(new DrawingRule(90311, "#f35b04", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Orange
        drawingRuleList.add(new DrawingRule(90312, "#2ec4b6", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Aqua
        drawingRuleList.add(new DrawingRule(90313, "#1E88E5", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Light blue
        drawingRuleList.add(new DrawingRule(90314, "#c900ff", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Violet
        drawingRuleList.add(new DrawingRule(90315, "#99582a", "pin_drawable", "#FFFFFF", "gapahuk_positiv")); // Brown

        // Tent
        drawingRuleList.add(new DrawingRule(90401, "#960a18", "pin_drawable", "#FFFFFF", "tent")); // Red
        // Tent is block 04, with ids 90401 to 90415.
        drawingRuleList.add(new DrawingRule(90402, "#1B5E20", "pin_drawable", "#FFFFFF", "tent")); // Green
        drawingRuleList.add(new DrawingRule(90403, "#004378", "pin_drawable", "#FFFFFF", "tent")); // Blue
        drawingRuleList.add(new DrawingRule(90404, "#5E35B1", "pin_drawable", "#FFFFFF", "tent")); // Purple
        drawingRuleList.add(new DrawingRule(90405, "#000000", "pin_drawable", "#FFFFFF", "tent")); // Black
        drawingRuleList.add(new DrawingRule(90406, "#FF0000", "pin_drawable", "#FFFFFF", "tent")); // A-red
        drawingRuleList.add(new DrawingRule(90407, "#229954", "pin_drawable", "#FFFFFF", "tent")); // A-green
        drawingRuleList.add(new DrawingRule(90408, "#0000FF", "pin_drawable", "#FFFFFF", "tent")); // A-blue
        drawingRuleList.add(new DrawingRule(90409, "#750075", "pin_drawable", "#FFFFFF", "tent")); // A-purple
        drawingRuleList.add(new DrawingRule(90410, "#757575", "pin_drawable", "#FFFFFF", "tent")); // Grey
        drawingRuleList.add(new DrawingRule(90411, "#f35b04", "pin_drawable", "#FFFFFF", "tent")); // Orange
        drawingRuleList.add(new DrawingRule(90412, "#2ec4b6", "pin_drawable", "#FFFFFF", "tent")); // Aqua
        drawingRuleList.add(new DrawingRule(90413, "#1E88E5", "pin_drawable", "#FFFFFF", "tent")); // Light blue
        drawingRuleList.add(new DrawingRule(90414, "#c900ff", "pin_drawable", "#FFFFFF", "tent")); // Violet
        drawingRuleList.add(new DrawingRule(90415, "#99582a", "pin_drawable", "#FFFFFF", "tent")); // Brown

        // Campfire
        drawingRuleList.add(new DrawingRule(90501, "#960a18", "pin_drawable", "#FFFFFF", "campfire")); // Red
        // Campfire is block 05, with ids 90501 to 90515.
        drawingRuleList.add(new DrawingRule(90502, "#1B5E20", "pin_drawable", "#FFFFFF", "campfire")); // Green
        drawingRuleList.add(new DrawingRule(90503, "#004378", "pin_drawable", "#FFFFFF", "campfire")); // Blue
        drawingRuleList.add(new DrawingRule(90504, "#5E35B1", "pin_drawable", "#FFFFFF", "campfire")); // Purple
        drawingRuleList.add(new DrawingRule(90505, "#000000", "pin_drawable", "#FFFFFF", "campfire")); // Black
        drawingRuleList.add(new DrawingRule(90506, "#FF0000", "pin_drawable", "#FFFFFF", "campfire")); // A-red
        drawingRuleList.add(new DrawingRule(90507, "#229954", "pin_drawable", "#FFFFFF", "campfire")); // A-green
        drawingRuleList.add(new DrawingRule(90508, "#0000FF", "pin_drawable", "#FFFFFF", "campfire")); // A-blue
        drawingRuleList.add(new DrawingRule(90509, "#750075", "pin_drawable", "#FFFFFF", "campfire")); // A-purple
        drawingRuleList.add(new DrawingRule(90510, "#757575", "pin_drawable", "#FFFFFF", "campfire")); // Grey
        drawingRuleList.add(new DrawingRule(90511, "#f35b04", "pin_drawable", "#FFFFFF", "campfire")); // Orange
        drawingRuleList.add(new DrawingRule(90512, "#2ec4b6", "pin_drawable", "#FFFFFF", "campfire")); // Aqua
        drawingRuleList.add(new DrawingRule(90513, "#1E88E5", "pin_drawable", "#FFFFFF", "campfire")); // Light blue
        drawingRuleList.add(new DrawingRule(90514, "#c900ff", "pin_drawable", "#FFFFFF", "campfire")); // Violet
        drawingRuleList.add(new DrawingRule(90515, "#99582a", "pin_drawable", "#FFFFFF", "campfire")); // Brown

        // Berries
        drawingRuleList.add(new DrawingRule(90601, "#960a18", "pin_drawable", "#FFFFFF", "berries")); // Red
        // Berries is block 06, with ids 90601 to 90615.
        drawingRuleList.add(new DrawingRule(90602, "#1B5E20", "pin_drawable", "#FFFFFF", "berries")); // Green
        drawingRuleList.add(new DrawingRule(90603, "#004378", "pin_drawable", "#FFFFFF", "berries")); // Blue
        drawingRuleList.add(new DrawingRule(90604, "#5E35B1", "pin_drawable", "#FFFFFF", "berries")); // Purple
        drawingRuleList.add(new DrawingRule(90605, "#000000", "pin_drawable", "#FFFFFF", "berries")); // Black
        drawingRuleList.add(new DrawingRule(90606, "#FF0000", "pin_drawable", "#FFFFFF", "berries")); // A-red
        drawingRuleList.add(new DrawingRule(90607, "#229954", "pin_drawable", "#FFFFFF", "berries")); // A-green
        drawingRuleList.add(new DrawingRule(90608, "#0000FF", "pin_drawable", "#FFFFFF", "berries")); // A-blue
        drawingRuleList.add(new DrawingRule(90609, "#750075", "pin_drawable", "#FFFFFF", "berries")); // A-purple
        drawingRuleList.add(new DrawingRule(90610, "#757575", "pin_drawable", "#FFFFFF", "berries")); // Grey
        drawingRuleList.add(new DrawingRule(90611, "#f35b04", "pin_drawable", "#FFFFFF", "berries")); // Orange
        drawingRuleList.add(new DrawingRule(90612, "#2ec4b6", "pin_drawable", "#FFFFFF", "berries")); // Aqua
        drawingRuleList.add(new DrawingRule(90613, "#1E88E5", "pin_drawable", "#FFFFFF", "berries")); // Light blue
        drawingRuleList.add(new DrawingRule(90614, "#c900ff", "pin_drawable", "#FFFFFF", "berries")); // Violet
        drawingRuleList.add(new DrawingRule(90615, "#99582a", "pin_drawable", "#FFFFFF", "berries")); // Brown

        // Mushroom picking
        drawingRuleList.add(new DrawingRule(90701, "#960a18", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Red
        // Mushroom picking draws the icon named sopplukking_utenramme and is block 07, with ids
        // 90701 to 90715.
        drawingRuleList.add(new DrawingRule(90702, "#1B5E20", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Green
        drawingRuleList.add(new DrawingRule(90703, "#004378", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Blue
        drawingRuleList.add(new DrawingRule(90704, "#5E35B1", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Purple
        drawingRuleList.add(new DrawingRule(90705, "#000000", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Black
        drawingRuleList.add(new DrawingRule(90706, "#FF0000", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // A-red
        drawingRuleList.add(new DrawingRule(90707, "#229954", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // A-green
        drawingRuleList.add(new DrawingRule(90708, "#0000FF", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // A-blue
        drawingRuleList.add(new DrawingRule(90709, "#750075", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // A-purple
        drawingRuleList.add(new DrawingRule(90710, "#757575", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Grey
        drawingRuleList.add(new DrawingRule(90711, "#f35b04", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Orange
        drawingRuleList.add(new DrawingRule(90712, "#2ec4b6", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Aqua
        drawingRuleList.add(new DrawingRule(90713, "#1E88E5", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Light blue
        drawingRuleList.add(new DrawingRule(90714, "#c900ff", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Violet
        drawingRuleList.add(new DrawingRule(90715, "#99582a", "pin_drawable", "#FFFFFF", "sopplukking_utenramme")); // Brown

        // Flower
        drawingRuleList.add(new DrawingRule(90801, "#960a18", "pin_drawable", "#FFFFFF", "flower")); // Red
        // Flower is block 08, with ids 90801 to 90815.
        drawingRuleList.add(new DrawingRule(90802, "#1B5E20", "pin_drawable", "#FFFFFF", "flower")); // Green
        drawingRuleList.add(new DrawingRule(90803, "#004378", "pin_drawable", "#FFFFFF", "flower")); // Blue
        drawingRuleList.add(new DrawingRule(90804, "#5E35B1", "pin_drawable", "#FFFFFF", "flower")); // Purple
        drawingRuleList.add(new DrawingRule(90805, "#000000", "pin_drawable", "#FFFFFF", "flower")); // Black
        drawingRuleList.add(new DrawingRule(90806, "#FF0000", "pin_drawable", "#FFFFFF", "flower")); // A-red
        drawingRuleList.add(new DrawingRule(90807, "#229954", "pin_drawable", "#FFFFFF", "flower")); // A-green
        drawingRuleList.add(new DrawingRule(90808, "#0000FF", "pin_drawable", "#FFFFFF", "flower")); // A-blue
        drawingRuleList.add(new DrawingRule(90809, "#750075", "pin_drawable", "#FFFFFF", "flower")); // A-purple
        drawingRuleList.add(new DrawingRule(90810, "#757575", "pin_drawable", "#FFFFFF", "flower")); // Grey
        drawingRuleList.add(new DrawingRule(90811, "#f35b04", "pin_drawable", "#FFFFFF", "flower")); // Orange
        drawingRuleList.add(new DrawingRule(90812, "#2ec4b6", "pin_drawable", "#FFFFFF", "flower")); // Aqua
        drawingRuleList.add(new DrawingRule(90813, "#1E88E5", "pin_drawable", "#FFFFFF", "flower")); // Light blue
        drawingRuleList.add(new DrawingRule(90814, "#c900ff", "pin_drawable", "#FFFFFF", "flower")); // Violet
        drawingRuleList.add(new DrawingRule(90815, "#99582a", "pin_drawable", "#FFFFFF", "flower")); // Brown

        // Pine tree
        drawingRuleList.add(new DrawingRule(90901, "#960a18", "pin_drawable", "#FFFFFF", "pine_tree")); // Red
        // Pine tree draws pine_tree and is block 09, with ids 90901 to 90915.
        drawingRuleList.add(new DrawingRule(90902, "#1B5E20", "pin_drawable", "#FFFFFF", "pine_tree")); // Green
        drawingRuleList.add(new DrawingRule(90903, "#004378", "pin_drawable", "#FFFFFF", "pine_tree")); // Blue
        drawingRuleList.add(new DrawingRule(90904, "#5E35B1", "pin_drawable", "#FFFFFF", "pine_tree")); // Purple
        drawingRuleList.add(new DrawingRule(90905, "#000000", "pin_drawable", "#FFFFFF", "pine_tree")); // Black
        drawingRuleList.add(new DrawingRule(90906, "#FF0000", "pin_drawable", "#FFFFFF", "pine_tree")); // A-red
        drawingRuleList.add(new DrawingRule(90907, "#229954", "pin_drawable", "#FFFFFF", "pine_tree")); // A-green
        drawingRuleList.add(new DrawingRule(90908, "#0000FF", "pin_drawable", "#FFFFFF", "pine_tree")); // A-blue
        drawingRuleList.add(new DrawingRule(90909, "#750075", "pin_drawable", "#FFFFFF", "pine_tree")); // A-purple
        drawingRuleList.add(new DrawingRule(90910, "#757575", "pin_drawable", "#FFFFFF", "pine_tree")); // Grey
        drawingRuleList.add(new DrawingRule(90911, "#f35b04", "pin_drawable", "#FFFFFF", "pine_tree")); // Orange
        drawingRuleList.add(new DrawingRule(90912, "#2ec4b6", "pin_drawable", "#FFFFFF", "pine_tree")); // Aqua
        drawingRuleList.add(new DrawingRule(90913, "#1E88E5", "pin_drawable", "#FFFFFF", "pine_tree")); // Light blue
        drawingRuleList.add(new DrawingRule(90914, "#c900ff", "pin_drawable", "#FFFFFF", "pine_tree")); // Violet
        drawingRuleList.add(new DrawingRule(90915, "#99582a", "pin_drawable", "#FFFFFF", "pine_tree")); // Brown

        // Mountain
        drawingRuleList.add(new DrawingRule(91001, "#960a18", "pin_drawable", "#FFFFFF", "mountain")); // Red
        // From block 10 on, the block number reaches the thousands digit: 91001 = 90000 + 10 × 100
        // + 1, which is Mountain in Red.
        drawingRuleList.add(new DrawingRule(91002, "#1B5E20", "pin_drawable", "#FFFFFF", "mountain")); // Green
        drawingRuleList.add(new DrawingRule(91003, "#004378", "pin_drawable", "#FFFFFF", "mountain")); // Blue
        drawingRuleList.add(new DrawingRule(91004, "#5E35B1", "pin_drawable", "#FFFFFF", "mountain")); // Purple
        drawingRuleList.add(new DrawingRule(91005, "#000000", "pin_drawable", "#FFFFFF", "mountain")); // Black
        drawingRuleList.add(new DrawingRule(91006, "#FF0000", "pin_drawable", "#FFFFFF", "mountain")); // A-red
        drawingRuleList.add(new DrawingRule(91007, "#229954", "pin_drawable", "#FFFFFF", "mountain")); // A-green
        drawingRuleList.add(new DrawingRule(91008, "#0000FF", "pin_drawable", "#FFFFFF", "mountain")); // A-blue
        drawingRuleList.add(new DrawingRule(91009, "#750075", "pin_drawable", "#FFFFFF", "mountain")); // A-purple
        drawingRuleList.add(new DrawingRule(91010, "#757575", "pin_drawable", "#FFFFFF", "mountain")); // Grey
        drawingRuleList.add(new DrawingRule(91011, "#f35b04", "pin_drawable", "#FFFFFF", "mountain")); // Orange
        drawingRuleList.add(new DrawingRule(91012, "#2ec4b6", "pin_drawable", "#FFFFFF", "mountain")); // Aqua
        drawingRuleList.add(new DrawingRule(91013, "#1E88E5", "pin_drawable", "#FFFFFF", "mountain")); // Light blue
        drawingRuleList.add(new DrawingRule(91014, "#c900ff", "pin_drawable", "#FFFFFF", "mountain")); // Violet
        drawingRuleList.add(new DrawingRule(91015, "#99582a", "pin_drawable", "#FFFFFF", "mountain")); // Brown

        // Fish
        drawingRuleList.add(new DrawingRule(91101, "#960a18", "pin_drawable", "#FFFFFF", "fish")); // Red
        // Fish is block 11, with ids 91101 to 91115.
        drawingRuleList.add(new DrawingRule(91102, "#1B5E20", "pin_drawable", "#FFFFFF", "fish")); // Green
        drawingRuleList.add(new DrawingRule(91103, "#004378", "pin_drawable", "#FFFFFF", "fish")); // Blue
        drawingRuleList.add(new DrawingRule(91104, "#5E35B1", "pin_drawable", "#FFFFFF", "fish")); // Purple
        drawingRuleList.add(new DrawingRule(91105, "#000000", "pin_drawable", "#FFFFFF", "fish")); // Black
        drawingRuleList.add(new DrawingRule(91106, "#FF0000", "pin_drawable", "#FFFFFF", "fish")); // A-red
        drawingRuleList.add(new DrawingRule(91107, "#229954", "pin_drawable", "#FFFFFF", "fish")); // A-green
        drawingRuleList.add(new DrawingRule(91108, "#0000FF", "pin_drawable", "#FFFFFF", "fish")); // A-blue
        drawingRuleList.add(new DrawingRule(91109, "#750075", "pin_drawable", "#FFFFFF", "fish")); // A-purple
        drawingRuleList.add(new DrawingRule(91110, "#757575", "pin_drawable", "#FFFFFF", "fish")); // Grey
        drawingRuleList.add(new DrawingRule(91111, "#f35b04", "pin_drawable", "#FFFFFF", "fish")); // Orange
        drawingRuleList.add(new DrawingRule(91112, "#2ec4b6", "pin_drawable", "#FFFFFF", "fish")); // Aqua
        drawingRuleList.add(new DrawingRule(91113, "#1E88E5", "pin_drawable", "#FFFFFF", "fish")); // Light blue
        drawingRuleList.add(new DrawingRule(91114, "#c900ff", "pin_drawable", "#FFFFFF", "fish")); // Violet
        drawingRuleList.add(new DrawingRule(91115, "#99582a", "pin_drawable", "#FFFFFF", "fish")); // Brown

        // Bird
        drawingRuleList.add(new DrawingRule(91201, "#960a18", "pin_drawable", "#FFFFFF", "bird")); // Red
        // Bird is block 12, with ids 91201 to 91215.
        drawingRuleList.add(new DrawingRule(91202, "#1B5E20", "pin_drawable", "#FFFFFF", "bird")); // Green
        drawingRuleList.add(new DrawingRule(91203, "#004378", "pin_drawable", "#FFFFFF", "bird")); // Blue
        drawingRuleList.add(new DrawingRule(91204, "#5E35B1", "pin_drawable", "#FFFFFF", "bird")); // Purple
        drawingRuleList.add(new DrawingRule(91205, "#000000", "pin_drawable", "#FFFFFF", "bird")); // Black
        drawingRuleList.add(new DrawingRule(91206, "#FF0000", "pin_drawable", "#FFFFFF", "bird")); // A-red
        drawingRuleList.add(new DrawingRule(91207, "#229954", "pin_drawable", "#FFFFFF", "bird")); // A-green
        drawingRuleList.add(new DrawingRule(91208, "#0000FF", "pin_drawable", "#FFFFFF", "bird")); // A-blue
        drawingRuleList.add(new DrawingRule(91209, "#750075", "pin_drawable", "#FFFFFF", "bird")); // A-purple
        drawingRuleList.add(new DrawingRule(91210, "#757575", "pin_drawable", "#FFFFFF", "bird")); // Grey
        drawingRuleList.add(new DrawingRule(91211, "#f35b04", "pin_drawable", "#FFFFFF", "bird")); // Orange
        drawingRuleList.add(new DrawingRule(91212, "#2ec4b6", "pin_drawable", "#FFFFFF", "bird")); // Aqua
        drawingRuleList.add(new DrawingRule(91213, "#1E88E5", "pin_drawable", "#FFFFFF", "bird")); // Light blue
        drawingRuleList.add(new DrawingRule(91214, "#c900ff", "pin_drawable", "#FFFFFF", "bird")); // Violet
        drawingRuleList.add(new DrawingRule(91215, "#99582a", "pin_drawable", "#FFFFFF", "bird")); // Brown

        // Moose
        drawingRuleList.add(new DrawingRule(91301, "#960a18", "pin_drawable", "#FFFFFF", "moose")); // Red
        // Moose is block 13, with ids 91301 to 91315.
        drawingRuleList.add(new DrawingRule(91302, "#1B5E20", "pin_drawable", "#FFFFFF", "moose")); // Green
        drawingRuleList.add(new DrawingRule(91303, "#004378", "pin_drawable", "#FFFFFF", "moose")); // Blue
        drawingRuleList.add(new DrawingRule(91304, "#5E35B1", "pin_drawable", "#FFFFFF", "moose")); // Purple
        drawingRuleList.add(new DrawingRule(91305, "#000000", "pin_drawable", "#FFFFFF", "moose")); // Black
        drawingRuleList.add(new DrawingRule(91306, "#FF0000", "pin_drawable", "#FFFFFF", "moose")); // A-red
        drawingRuleList.add(new DrawingRule(91307, "#229954", "pin_drawable", "#FFFFFF", "moose")); // A-green
        drawingRuleList.add(new DrawingRule(91308, "#0000FF", "pin_drawable", "#FFFFFF", "moose")); // A-blue
        drawingRuleList.add(new DrawingRule(91309, "#750075", "pin_drawable", "#FFFFFF", "moose")); // A-purple
        drawingRuleList.add(new DrawingRule(91310, "#757575", "pin_drawable", "#FFFFFF", "moose")); // Grey
        drawingRuleList.add(new DrawingRule(91311, "#f35b04", "pin_drawable", "#FFFFFF", "moose")); // Orange
        drawingRuleList.add(new DrawingRule(91312, "#2ec4b6", "pin_drawable", "#FFFFFF", "moose")); // Aqua
        drawingRuleList.add(new DrawingRule(91313, "#1E88E5", "pin_drawable", "#FFFFFF", "moose")); // Light blue
        drawingRuleList.add(new DrawingRule(91314, "#c900ff", "pin_drawable", "#FFFFFF", "moose")); // Violet
        drawingRuleList.add(new DrawingRule(91315, "#99582a", "pin_drawable", "#FFFFFF", "moose")); // Brown

        // Rabbit
        drawingRuleList.add(new DrawingRule(91401, "#960a18", "pin_drawable", "#FFFFFF", "rabbit")); // Red
        // Rabbit is block 14, with ids 91401 to 91415.
        drawingRuleList.add(new DrawingRule(91402, "#1B5E20", "pin_drawable", "#FFFFFF", "rabbit")); // Green
        drawingRuleList.add(new DrawingRule(91403, "#004378", "pin_drawable", "#FFFFFF", "rabbit")); // Blue
        drawingRuleList.add(new DrawingRule(91404, "#5E35B1", "pin_drawable", "#FFFFFF", "rabbit")); // Purple
        drawingRuleList.add(new DrawingRule(91405, "#000000", "pin_drawable", "#FFFFFF", "rabbit")); // Black
        drawingRuleList.add(new DrawingRule(91406, "#FF0000", "pin_drawable", "#FFFFFF", "rabbit")); // A-red
        drawingRuleList.add(new DrawingRule(91407, "#229954", "pin_drawable", "#FFFFFF", "rabbit")); // A-green
        drawingRuleList.add(new DrawingRule(91408, "#0000FF", "pin_drawable", "#FFFFFF", "rabbit")); // A-blue
        drawingRuleList.add(new DrawingRule(91409, "#750075", "pin_drawable", "#FFFFFF", "rabbit")); // A-purple
        drawingRuleList.add(new DrawingRule(91410, "#757575", "pin_drawable", "#FFFFFF", "rabbit")); // Grey
        drawingRuleList.add(new DrawingRule(91411, "#f35b04", "pin_drawable", "#FFFFFF", "rabbit")); // Orange
        drawingRuleList.add(new DrawingRule(91412, "#2ec4b6", "pin_drawable", "#FFFFFF", "rabbit")); // Aqua
        drawingRuleList.add(new DrawingRule(91413, "#1E88E5", "pin_drawable", "#FFFFFF", "rabbit")); // Light blue
        drawingRuleList.add(new DrawingRule(91414, "#c900ff", "pin_drawable", "#FFFFFF", "rabbit")); // Violet
        drawingRuleList.add(new DrawingRule(91415, "#99582a", "pin_drawable", "#FFFFFF", "rabbit")); // Brown

        // Pawprint
        drawingRuleList.add(new DrawingRule(91501, "#960a18", "pin_drawable", "#FFFFFF", "paw")); // Red
        // The Pawprint block, block 15, draws the icon named paw. Its last id is 91515 = 90000 +
        // 15 × 100 + 15.
        drawingRuleList.add(new DrawingRule(91502, "#1B5E20", "pin_drawable", "#FFFFFF", "paw")); // Green
        drawingRuleList.add(new DrawingRule(91503, "#004378", "pin_drawable", "#FFFFFF", "paw")); // Blue
        drawingRuleList.add(new DrawingRule(91504, "#5E35B1", "pin_drawable", "#FFFFFF", "paw")); // Purple
        drawingRuleList.add(new DrawingRule(91505, "#000000", "pin_drawable", "#FFFFFF", "paw")); // Black
        drawingRuleList.add(new DrawingRule(91506, "#FF0000", "pin_drawable", "#FFFFFF", "paw")); // A-red
        drawingRuleList.add(new DrawingRule(91507, "#229954", "pin_drawable", "#FFFFFF", "paw")); // A-green
        drawingRuleList.add(new DrawingRule(91508, "#0000FF", "pin_drawable", "#FFFFFF", "paw")); // A-blue
        drawingRuleList.add(new DrawingRule(91509, "#750075", "pin_drawable", "#FFFFFF", "paw")); // A-purple
        drawingRuleList.add(new DrawingRule(91510, "#757575", "pin_drawable", "#FFFFFF", "paw")); // Grey
        drawingRuleList.add(new DrawingRule(91511, "#f35b04", "pin_drawable", "#FFFFFF", "paw")); // Orange
        drawingRuleList.add(new DrawingRule(91512, "#2ec4b6", "pin_drawable", "#FFFFFF", "paw")); // Aqua
        drawingRuleList.add(new DrawingRule(91513, "#1E88E5", "pin_drawable", "#FFFFFF", "paw")); // Light blue
        drawingRuleList.add(new DrawingRule(91514, "#c900ff", "pin_drawable", "#FFFFFF", "paw")); // Violet
        drawingRuleList.add(new DrawingRule(91515, "#99582a", "pin_drawable", "#FFFFFF", "paw")); // Brown

        // Hook
        drawingRuleList.add(new DrawingRule(91601, "#960a18", "pin_drawable", "#FFFFFF", "hook")); // Red
        // Hook is block 16, with ids 91601 to 91615.
        drawingRuleList.add(new DrawingRule(91602, "#1B5E20", "pin_drawable", "#FFFFFF", "hook")); // Green
        drawingRuleList.add(new DrawingRule(91603, "#004378", "pin_drawable", "#FFFFFF", "hook")); // Blue
        drawingRuleList.add(new DrawingRule(91604, "#5E35B1", "pin_drawable", "#FFFFFF", "hook")); // Purple
        drawingRuleList.add(new DrawingRule(91605, "#000000", "pin_drawable", "#FFFFFF", "hook")); // Black
        drawingRuleList.add(new DrawingRule(91606, "#FF0000", "pin_drawable", "#FFFFFF", "hook")); // A-red
        drawingRuleList.add(new DrawingRule(91607, "#229954", "pin_drawable", "#FFFFFF", "hook")); // A-green
        drawingRuleList.add(new DrawingRule(91608, "#0000FF", "pin_drawable", "#FFFFFF", "hook")); // A-blue
        drawingRuleList.add(new DrawingRule(91609, "#750075", "pin_drawable", "#FFFFFF", "hook")); // A-purple
        drawingRuleList.add(new DrawingRule(91610, "#757575", "pin_drawable", "#FFFFFF", "hook")); // Grey
        drawingRuleList.add(new DrawingRule(91611, "#f35b04", "pin_drawable", "#FFFFFF", "hook")); // Orange
        drawingRuleList.add(new DrawingRule(91612, "#2ec4b6", "pin_drawable", "#FFFFFF", "hook")); // Aqua
        drawingRuleList.add(new DrawingRule(91613, "#1E88E5", "pin_drawable", "#FFFFFF", "hook")); // Light blue
        drawingRuleList.add(new DrawingRule(91614, "#c900ff", "pin_drawable", "#FFFFFF", "hook")); // Violet
        drawingRuleList.add(new DrawingRule(91615, "#99582a", "pin_drawable", "#FFFFFF", "hook")); // Brown

        // Floating jetty
        drawingRuleList.add(new DrawingRule(91701, "#960a18", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Red
        // Floating jetty draws flytebrygge_utenramme and is block 17, with ids 91701 to 91715.
        drawingRuleList.add(new DrawingRule(91702, "#1B5E20", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Green
        drawingRuleList.add(new DrawingRule(91703, "#004378", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Blue
        drawingRuleList.add(new DrawingRule(91704, "#5E35B1", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Purple
        drawingRuleList.add(new DrawingRule(91705, "#000000", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Black
        drawingRuleList.add(new DrawingRule(91706, "#FF0000", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // A-red
        drawingRuleList.add(new DrawingRule(91707, "#229954", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // A-green
        drawingRuleList.add(new DrawingRule(91708, "#0000FF", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // A-blue
        drawingRuleList.add(new DrawingRule(91709, "#750075", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // A-purple
        drawingRuleList.add(new DrawingRule(91710, "#757575", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Grey
        drawingRuleList.add(new DrawingRule(91711, "#f35b04", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Orange
        drawingRuleList.add(new DrawingRule(91712, "#2ec4b6", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Aqua
        drawingRuleList.add(new DrawingRule(91713, "#1E88E5", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Light blue
        drawingRuleList.add(new DrawingRule(91714, "#c900ff", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Violet
        drawingRuleList.add(new DrawingRule(91715, "#99582a", "pin_drawable", "#FFFFFF", "flytebrygge_utenramme")); // Brown

        // Anchor
        drawingRuleList.add(new DrawingRule(91801, "#960a18", "pin_drawable", "#FFFFFF", "anchor")); // Red
        // Anchor is block 18, with ids 91801 to 91815.
        drawingRuleList.add(new DrawingRule(91802, "#1B5E20", "pin_drawable", "#FFFFFF", "anchor")); // Green
        drawingRuleList.add(new DrawingRule(91803, "#004378", "pin_drawable", "#FFFFFF", "anchor")); // Blue
        drawingRuleList.add(new DrawingRule(91804, "#5E35B1", "pin_drawable", "#FFFFFF", "anchor")); // Purple
        drawingRuleList.add(new DrawingRule(91805, "#000000", "pin_drawable", "#FFFFFF", "anchor")); // Black
        drawingRuleList.add(new DrawingRule(91806, "#FF0000", "pin_drawable", "#FFFFFF", "anchor")); // A-red
        drawingRuleList.add(new DrawingRule(91807, "#229954", "pin_drawable", "#FFFFFF", "anchor")); // A-green
        drawingRuleList.add(new DrawingRule(91808, "#0000FF", "pin_drawable", "#FFFFFF", "anchor")); // A-blue
        drawingRuleList.add(new DrawingRule(91809, "#750075", "pin_drawable", "#FFFFFF", "anchor")); // A-purple
        drawingRuleList.add(new DrawingRule(91810, "#757575", "pin_drawable", "#FFFFFF", "anchor")); // Grey
        drawingRuleList.add(new DrawingRule(91811, "#f35b04", "pin_drawable", "#FFFFFF", "anchor")); // Orange
        drawingRuleList.add(new DrawingRule(91812, "#2ec4b6", "pin_drawable", "#FFFFFF", "anchor")); // Aqua
        drawingRuleList.add(new DrawingRule(91813, "#1E88E5", "pin_drawable", "#FFFFFF", "anchor")); // Light blue
        drawingRuleList.add(new DrawingRule(91814, "#c900ff", "pin_drawable", "#FFFFFF", "anchor")); // Violet
        drawingRuleList.add(new DrawingRule(91815, "#99582a", "pin_drawable", "#FFFFFF", "anchor")); // Brown

        // Diving
        drawingRuleList.add(new DrawingRule(91901, "#960a18", "pin_drawable", "#FFFFFF", "diving")); // Red
        // Diving is block 19, with ids 91901 to 91915.
        drawingRuleList.add(new DrawingRule(91902, "#1B5E20", "pin_drawable", "#FFFFFF", "diving")); // Green
        drawingRuleList.add(new DrawingRule(91903, "#004378", "pin_drawable", "#FFFFFF", "diving")); // Blue
        drawingRuleList.add(new DrawingRule(91904, "#5E35B1", "pin_drawable", "#FFFFFF", "diving")); // Purple
        drawingRuleList.add(new DrawingRule(91905, "#000000", "pin_drawable", "#FFFFFF", "diving")); // Black
        drawingRuleList.add(new DrawingRule(91906, "#FF0000", "pin_drawable", "#FFFFFF", "diving")); // A-red
        drawingRuleList.add(new DrawingRule(91907, "#229954", "pin_drawable", "#FFFFFF", "diving")); // A-green
        drawingRuleList.add(new DrawingRule(91908, "#0000FF", "pin_drawable", "#FFFFFF", "diving")); // A-blue
        drawingRuleList.add(new DrawingRule(91909, "#750075", "pin_drawable", "#FFFFFF", "diving")); // A-purple
        drawingRuleList.add(new DrawingRule(91910, "#757575", "pin_drawable", "#FFFFFF", "diving")); // Grey
        drawingRuleList.add(new DrawingRule(91911, "#f35b04", "pin_drawable", "#FFFFFF", "diving")); // Orange
        drawingRuleList.add(new DrawingRule(91912, "#2ec4b6", "pin_drawable", "#FFFFFF", "diving")); // Aqua
        drawingRuleList.add(new DrawingRule(91913, "#1E88E5", "pin_drawable", "#FFFFFF", "diving")); // Light blue
        drawingRuleList.add(new DrawingRule(91914, "#c900ff", "pin_drawable", "#FFFFFF", "diving")); // Violet
        drawingRuleList.add(new DrawingRule(91915, "#99582a", "pin_drawable", "#FFFFFF", "diving")); // Brown

        // Swimmingspot
        drawingRuleList.add(new DrawingRule(92001, "#960a18", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Red
        // Swimmingspot draws bading_utenramme and is block 20, with ids 92001 to 92015.
        drawingRuleList.add(new DrawingRule(92002, "#1B5E20", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Green
        drawingRuleList.add(new DrawingRule(92003, "#004378", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Blue
        drawingRuleList.add(new DrawingRule(92004, "#5E35B1", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Purple
        drawingRuleList.add(new DrawingRule(92005, "#000000", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Black
        drawingRuleList.add(new DrawingRule(92006, "#FF0000", "pin_drawable", "#FFFFFF", "bading_utenramme")); // A-red
        drawingRuleList.add(new DrawingRule(92007, "#229954", "pin_drawable", "#FFFFFF", "bading_utenramme")); // A-green
        drawingRuleList.add(new DrawingRule(92008, "#0000FF", "pin_drawable", "#FFFFFF", "bading_utenramme")); // A-blue
        drawingRuleList.add(new DrawingRule(92009, "#750075", "pin_drawable", "#FFFFFF", "bading_utenramme")); // A-purple
        drawingRuleList.add(new DrawingRule(92010, "#757575", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Grey
        drawingRuleList.add(new DrawingRule(92011, "#f35b04", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Orange
        drawingRuleList.add(new DrawingRule(92012, "#2ec4b6", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Aqua
        drawingRuleList.add(new DrawingRule(92013, "#1E88E5", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Light blue
        drawingRuleList.add(new DrawingRule(92014, "#c900ff", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Violet
        drawingRuleList.add(new DrawingRule(92015, "#99582a", "pin_drawable", "#FFFFFF", "bading_utenramme")); // Brown

        // Easter egg
        drawingRuleList.add(new DrawingRule(92101, "#960a18", "pin_drawable", "#FFFFFF", "egg_easter")); // Red
        // Easter egg draws egg_easter and is block 21, with ids 92101 to 92115.
        drawingRuleList.add(new DrawingRule(92102, "#1B5E20", "pin_drawable", "#FFFFFF", "egg_easter")); // Green
        drawingRuleList.add(new DrawingRule(92103, "#004378", "pin_drawable", "#FFFFFF", "egg_easter")); // Blue
        drawingRuleList.add(new DrawingRule(92104, "#5E35B1", "pin_drawable", "#FFFFFF", "egg_easter")); // Purple
        drawingRuleList.add(new DrawingRule(92105, "#000000", "pin_drawable", "#FFFFFF", "egg_easter")); // Black
        drawingRuleList.add(new DrawingRule(92106, "#FF0000", "pin_drawable", "#FFFFFF", "egg_easter")); // A-red
        drawingRuleList.add(new DrawingRule(92107, "#229954", "pin_drawable", "#FFFFFF", "egg_easter")); // A-green
        drawingRuleList.add(new DrawingRule(92108, "#0000FF", "pin_drawable", "#FFFFFF", "egg_easter")); // A-blue
        drawingRuleList.add(new DrawingRule(92109, "#750075", "pin_drawable", "#FFFFFF", "egg_easter")); // A-purple
        drawingRuleList.add(new DrawingRule(92110, "#757575", "pin_drawable", "#FFFFFF", "egg_easter")); // Grey
        drawingRuleList.add(new DrawingRule(92111, "#f35b04", "pin_drawable", "#FFFFFF", "egg_easter")); // Orange
        drawingRuleList.add(new DrawingRule(92112, "#2ec4b6", "pin_drawable", "#FFFFFF", "egg_easter")); // Aqua
        drawingRuleList.add(new DrawingRule(92113, "#1E88E5", "pin_drawable", "#FFFFFF", "egg_easter")); // Light blue
        drawingRuleList.add(new DrawingRule(92114, "#c900ff", "pin_drawable", "#FFFFFF", "egg_easter")); // Violet
        drawingRuleList.add(new DrawingRule(92115, "#99582a", "pin_drawable", "#FFFFFF", "egg_easter")); // Brown

        // Flag
        drawingRuleList.add(new DrawingRule(92201, "#960a18", "pin_drawable", "#FFFFFF", "flag")); // Red
        // Flag is block 22, with ids 92201 to 92215.
        drawingRuleList.add(new DrawingRule(92202, "#1B5E20", "pin_drawable", "#FFFFFF", "flag")); // Green
        drawingRuleList.add(new DrawingRule(92203, "#004378", "pin_drawable", "#FFFFFF", "flag")); // Blue
        drawingRuleList.add(new DrawingRule(92204, "#5E35B1", "pin_drawable", "#FFFFFF", "flag")); // Purple
        drawingRuleList.add(new DrawingRule(92205, "#000000", "pin_drawable", "#FFFFFF", "flag")); // Black
        drawingRuleList.add(new DrawingRule(92206, "#FF0000", "pin_drawable", "#FFFFFF", "flag")); // A-red
        drawingRuleList.add(new DrawingRule(92207, "#229954", "pin_drawable", "#FFFFFF", "flag")); // A-green
        drawingRuleList.add(new DrawingRule(92208, "#0000FF", "pin_drawable", "#FFFFFF", "flag")); // A-blue
        drawingRuleList.add(new DrawingRule(92209, "#750075", "pin_drawable", "#FFFFFF", "flag")); // A-purple
        drawingRuleList.add(new DrawingRule(92210, "#757575", "pin_drawable", "#FFFFFF", "flag")); // Grey
        drawingRuleList.add(new DrawingRule(92211, "#f35b04", "pin_drawable", "#FFFFFF", "flag")); // Orange
        drawingRuleList.add(new DrawingRule(92212, "#2ec4b6", "pin_drawable", "#FFFFFF", "flag")); // Aqua
        drawingRuleList.add(new DrawingRule(92213, "#1E88E5", "pin_drawable", "#FFFFFF", "flag")); // Light blue
        drawingRuleList.add(new DrawingRule(92214, "#c900ff", "pin_drawable", "#FFFFFF", "flag")); // Violet
        drawingRuleList.add(new DrawingRule(92215, "#99582a", "pin_drawable", "#FFFFFF", "flag")); // Brown

        // Shovel
        drawingRuleList.add(new DrawingRule(92301, "#960a18", "pin_drawable", "#FFFFFF", "shovel")); // Red
        // Shovel is block 23, with ids 92301 to 92315.
        drawingRuleList.add(new DrawingRule(92302, "#1B5E20", "pin_drawable", "#FFFFFF", "shovel")); // Green
        drawingRuleList.add(new DrawingRule(92303, "#004378", "pin_drawable", "#FFFFFF", "shovel")); // Blue
        drawingRuleList.add(new DrawingRule(92304, "#5E35B1", "pin_drawable", "#FFFFFF", "shovel")); // Purple
        drawingRuleList.add(new DrawingRule(92305, "#000000", "pin_drawable", "#FFFFFF", "shovel")); // Black
        drawingRuleList.add(new DrawingRule(92306, "#FF0000", "pin_drawable", "#FFFFFF", "shovel")); // A-red
        drawingRuleList.add(new DrawingRule(92307, "#229954", "pin_drawable", "#FFFFFF", "shovel")); // A-green
        drawingRuleList.add(new DrawingRule(92308, "#0000FF", "pin_drawable", "#FFFFFF", "shovel")); // A-blue
        drawingRuleList.add(new DrawingRule(92309, "#750075", "pin_drawable", "#FFFFFF", "shovel")); // A-purple
        drawingRuleList.add(new DrawingRule(92310, "#757575", "pin_drawable", "#FFFFFF", "shovel")); // Grey
        drawingRuleList.add(new DrawingRule(92311, "#f35b04", "pin_drawable", "#FFFFFF", "shovel")); // Orange
        drawingRuleList.add(new DrawingRule(92312, "#2ec4b6", "pin_drawable", "#FFFFFF", "shovel")); // Aqua
        drawingRuleList.add(new DrawingRule(92313, "#1E88E5", "pin_drawable", "#FFFFFF", "shovel")); // Light blue
        drawingRuleList.add(new DrawingRule(92314, "#c900ff", "pin_drawable", "#FFFFFF", "shovel")); // Violet
        drawingRuleList.add(new DrawingRule(92315, "#99582a", "pin_drawable", "#FFFFFF", "shovel")); // Brown

        // Binoculars
        drawingRuleList.add(new DrawingRule(92401, "#960a18", "pin_drawable", "#FFFFFF", "binoculars")); // Red
        // Binoculars is block 24, with ids 92401 to 92415.
        drawingRuleList.add(new DrawingRule(92402, "#1B5E20", "pin_drawable", "#FFFFFF", "binoculars")); // Green
        drawingRuleList.add(new DrawingRule(92403, "#004378", "pin_drawable", "#FFFFFF", "binoculars")); // Blue
        drawingRuleList.add(new DrawingRule(92404, "#5E35B1", "pin_drawable", "#FFFFFF", "binoculars")); // Purple
        drawingRuleList.add(new DrawingRule(92405, "#000000", "pin_drawable", "#FFFFFF", "binoculars")); // Black
        drawingRuleList.add(new DrawingRule(92406, "#FF0000", "pin_drawable", "#FFFFFF", "binoculars")); // A-red
        drawingRuleList.add(new DrawingRule(92407, "#229954", "pin_drawable", "#FFFFFF", "binoculars")); // A-green
        drawingRuleList.add(new DrawingRule(92408, "#0000FF", "pin_drawable", "#FFFFFF", "binoculars")); // A-blue
        drawingRuleList.add(new DrawingRule(92409, "#750075", "pin_drawable", "#FFFFFF", "binoculars")); // A-purple
        drawingRuleList.add(new DrawingRule(92410, "#757575", "pin_drawable", "#FFFFFF", "binoculars")); // Grey
        drawingRuleList.add(new DrawingRule(92411, "#f35b04", "pin_drawable", "#FFFFFF", "binoculars")); // Orange
        drawingRuleList.add(new DrawingRule(92412, "#2ec4b6", "pin_drawable", "#FFFFFF", "binoculars")); // Aqua
        drawingRuleList.add(new DrawingRule(92413, "#1E88E5", "pin_drawable", "#FFFFFF", "binoculars")); // Light blue
        drawingRuleList.add(new DrawingRule(92414, "#c900ff", "pin_drawable", "#FFFFFF", "binoculars")); // Violet
        drawingRuleList.add(new DrawingRule(92415, "#99582a", "pin_drawable", "#FFFFFF", "binoculars")); // Brown

        // Sight
        drawingRuleList.add(new DrawingRule(92501, "#960a18", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Red
        // Sight draws severdighet_utenramme and is block 25, the last block: 92501 = 90000 + 25 ×
        // 100 + 1. Every pin id stays below 100000, where the area ids start.
        drawingRuleList.add(new DrawingRule(92502, "#1B5E20", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Green
        drawingRuleList.add(new DrawingRule(92503, "#004378", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Blue
        drawingRuleList.add(new DrawingRule(92504, "#5E35B1", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Purple
        drawingRuleList.add(new DrawingRule(92505, "#000000", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Black
        drawingRuleList.add(new DrawingRule(92506, "#FF0000", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // A-red
        drawingRuleList.add(new DrawingRule(92507, "#229954", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // A-green
        drawingRuleList.add(new DrawingRule(92508, "#0000FF", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // A-blue
        drawingRuleList.add(new DrawingRule(92509, "#750075", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // A-purple
        drawingRuleList.add(new DrawingRule(92510, "#757575", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Grey
        drawingRuleList.add(new DrawingRule(92511, "#f35b04", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Orange
        drawingRuleList.add(new DrawingRule(92512, "#2ec4b6", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Aqua
        drawingRuleList.add(new DrawingRule(92513, "#1E88E5", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Light blue
        drawingRuleList.add(new DrawingRule(92514, "#c900ff", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Violet
        drawingRuleList.add(new DrawingRule(92515, "#99582a", "pin_drawable", "#FFFFFF", "severdighet_utenramme")); // Brown

        // Track waypoint
        drawingRuleList.add(new DrawingRule(10011, "track"));

        // Map marker icon
        drawingRuleList.add(new DrawingRule(11000, "ic_map_marker"));

        // Sheep
        drawingRuleList.add(new DrawingRule(30000, "#0000FF", "pin_drawable"));
        // 30000 and 30001 pair up the same way as 10000 and 10001: a plain pin, then a letter pin
        // with the same #0000FF. The id again goes last in the letter overload.
        drawingRuleList.add(new DrawingRule("#FFFFFF", "#0000FF", "pin_drawable", res.getString(R.string.meta_sheep_letter), 30001));

        // Line rules: id, color, width and pattern
        drawingRuleList.add(new DrawingRule(20000, "#1173af", 3f, "12,4,0"));
        // Solid lines pass a null pattern. The float width is what sends these calls to the line
        // overload rather than to the icon overloads, which take a String as their third argument.
        drawingRuleList.add(new DrawingRule(20001, "#0434F9", 3f, null));
        drawingRuleList.add(new DrawingRule(20002, "#42f4d9", 4f, null));
        drawingRuleList.add(new DrawingRule(20003, "#004570", 3f, "12,4,0"));
        // 20004 is white at width 8, the widest line in this method.
        drawingRuleList.add(new DrawingRule(20004, "#ffffff", 8f, null));
        // 20005 has the same colour and width as 20000 but no pattern.
        drawingRuleList.add(new DrawingRule(20005, "#1173af", 3f, null));

        // Line families follow id = 70000 + style × 100 + colour slot. The styles are: 1, width 2
        // solid; 2, width 4 solid; 3, width 6 solid; 4, width 2 "10,10,0"; 5, width 4 "10,10,0";
        // 6, width 6 "15,15,0"; 7, width 2 "2,2,0"; 8, width 4 "4,4,0"; 9, width 6 "6,6,0". For
        // example, 70512 is style 5 in slot 12: Aqua #2ec4b6 at width 4 with "10,10,0". The base
        // rule 70000 itself is width 3 with "12,4,0".
        drawingRuleList.add(new DrawingRule(70000, "#0000ff", 3f, "12,4,0"));

        // The 80xxx family repeats the 70xxx styles and colours one for one, so 80512 has the same
        // colour, width and pattern as 70512. Only the base rules differ: 70000 is width 3 with
        // "12,4,0", while 80000 is width 4 with no pattern.
        drawingRuleList.add(new DrawingRule(80000, "#0000ff", 4f, null));

        // Width 2, solid
        drawingRuleList.add(new DrawingRule(70101, "#960a18", 2f, null));
        drawingRuleList.add(new DrawingRule(70102, "#1B5E20", 2f, null));
        drawingRuleList.add(new DrawingRule(70103, "#004378", 2f, null));
        drawingRuleList.add(new DrawingRule(70104, "#5E35B1", 2f, null));
        drawingRuleList.add(new DrawingRule(70105, "#000000", 2f, null));
        drawingRuleList.add(new DrawingRule(70106, "#ff0000", 2f, null));
        // Slot 07 in the line families is #00FF00, not the #229954 used by the pin blocks. Slot 06
        // is written #ff0000 in lower case here, with the same digits as the pins' #FF0000.
        drawingRuleList.add(new DrawingRule(70107, "#00FF00", 2f, null));
        drawingRuleList.add(new DrawingRule(70108, "#0000FF", 2f, null));
        drawingRuleList.add(new DrawingRule(70109, "#750075", 2f, null));
        drawingRuleList.add(new DrawingRule(70110, "#757575", 2f, null));
        drawingRuleList.add(new DrawingRule(70111, "#f35b04", 2f, null));
        drawingRuleList.add(new DrawingRule(70112, "#2ec4b6", 2f, null));
        drawingRuleList.add(new DrawingRule(70113, "#1E88E5", 2f, null));
        drawingRuleList.add(new DrawingRule(70114, "#c900ff", 2f, null));
        drawingRuleList.add(new DrawingRule(70115, "#99582a", 2f, null));

        // Width 4, solid
        drawingRuleList.add(new DrawingRule(70201, "#960a18", 4f, null));
        drawingRuleList.add(new DrawingRule(70202, "#1B5E20", 4f, null));
        drawingRuleList.add(new DrawingRule(70203, "#004378", 4f, null));
        drawingRuleList.add(new DrawingRule(70204, "#5E35B1", 4f, null));
        drawingRuleList.add(new DrawingRule(70205, "#000000", 4f, null));
        drawingRuleList.add(new DrawingRule(70206, "#ff0000", 4f, null));
        drawingRuleList.add(new DrawingRule(70207, "#00FF00", 4f, null));
        drawingRuleList.add(new DrawingRule(70208, "#0000FF", 4f, null));
        drawingRuleList.add(new DrawingRule(70209, "#750075", 4f, null));
        drawingRuleList.add(new DrawingRule(70210, "#757575", 4f, null));
        drawingRuleList.add(new DrawingRule(70211, "#f35b04", 4f, null));
        drawingRuleList.add(new DrawingRule(70212, "#2ec4b6", 4f, null));
        drawingRuleList.add(new DrawingRule(70213, "#1E88E5", 4f, null));
        drawingRuleList.add(new DrawingRule(70214, "#c900ff", 4f, null));
        drawingRuleList.add(new DrawingRule(70215, "#99582a", 4f, null));

        // Width 6, solid
        drawingRuleList.add(new DrawingRule(70301, "#960a18", 6f, null));
        drawingRuleList.add(new DrawingRule(70302, "#1B5E20", 6f, null));
        drawingRuleList.add(new DrawingRule(70303, "#004378", 6f, null));
        drawingRuleList.add(new DrawingRule(70304, "#5E35B1", 6f, null));
        drawingRuleList.add(new DrawingRule(70305, "#000000", 6f, null));
        drawingRuleList.add(new DrawingRule(70306, "#ff0000", 6f, null));
        drawingRuleList.add(new DrawingRule(70307, "#00FF00", 6f, null));
        drawingRuleList.add(new DrawingRule(70308, "#0000FF", 6f, null));
        drawingRuleList.add(new DrawingRule(70309, "#750075", 6f, null));
        drawingRuleList.add(new DrawingRule(70310, "#757575", 6f, null));
        drawingRuleList.add(new DrawingRule(70311, "#f35b04", 6f, null));
        drawingRuleList.add(new DrawingRule(70312, "#2ec4b6", 6f, null));
        drawingRuleList.add(new DrawingRule(70313, "#1E88E5", 6f, null));
        drawingRuleList.add(new DrawingRule(70314, "#c900ff", 6f, null));
        drawingRuleList.add(new DrawingRule(70315, "#99582a", 6f, null));

        // Width 2, pattern 10,10,0
        drawingRuleList.add(new DrawingRule(70401, "#960a18", 2f, "10,10,0"));
        // Style 4 is the first patterned style: 70401 = 70000 + 4 × 100 + 1, which is Red at width
        // 2 with "10,10,0".
        drawingRuleList.add(new DrawingRule(70402, "#1B5E20", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70403, "#004378", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70404, "#5E35B1", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70405, "#000000", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70406, "#ff0000", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70407, "#00FF00", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70408, "#0000FF", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70409, "#750075", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70410, "#757575", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70411, "#f35b04", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70412, "#2ec4b6", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70413, "#1E88E5", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70414, "#c900ff", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70415, "#99582a", 2f, "10,10,0"));

        // Width 4, pattern 10,10,0
        drawingRuleList.add(new DrawingRule(70501, "#960a18", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70502, "#1B5E20", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70503, "#004378", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70504, "#5E35B1", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70505, "#000000", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70506, "#ff0000", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70507, "#00FF00", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70508, "#0000FF", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70509, "#750075", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70510, "#757575", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70511, "#f35b04", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70512, "#2ec4b6", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70513, "#1E88E5", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70514, "#c900ff", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(70515, "#99582a", 4f, "10,10,0"));

        // Width 6, pattern 15,15,0
        drawingRuleList.add(new DrawingRule(70601, "#960a18", 6f, "15,15,0"));
        // Style 6 switches to "15,15,0" at width 6, while styles 4 and 5 use "10,10,0". The 80xxx
        // family keeps the same split.
        drawingRuleList.add(new DrawingRule(70602, "#1B5E20", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70603, "#004378", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70604, "#5E35B1", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70605, "#000000", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70606, "#ff0000", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70607, "#00FF00", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70608, "#0000FF", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70609, "#750075", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70610, "#757575", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70611, "#f35b04", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70612, "#2ec4b6", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70613, "#1E88E5", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70614, "#c900ff", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(70615, "#99582a", 6f, "15,15,0"));

        // Width 2, pattern 2,2,0
        drawingRuleList.add(new DrawingRule(70701, "#960a18", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70702, "#1B5E20", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70703, "#004378", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70704, "#5E35B1", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70705, "#000000", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70706, "#ff0000", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70707, "#00FF00", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70708, "#0000FF", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70709, "#750075", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70710, "#757575", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70711, "#f35b04", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70712, "#2ec4b6", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70713, "#1E88E5", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70714, "#c900ff", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(70715, "#99582a", 2f, "2,2,0"));

        // Width 4, pattern 4,4,0
        drawingRuleList.add(new DrawingRule(70801, "#960a18", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70802, "#1B5E20", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70803, "#004378", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70804, "#5E35B1", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70805, "#000000", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70806, "#ff0000", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70807, "#00FF00", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70808, "#0000FF", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70809, "#750075", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70810, "#757575", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70811, "#f35b04", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70812, "#2ec4b6", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70813, "#1E88E5", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70814, "#c900ff", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(70815, "#99582a", 4f, "4,4,0"));

        // Width 6, pattern 6,6,0
        drawingRuleList.add(new DrawingRule(70901, "#960a18", 6f, "6,6,0"));
        // Style 9 is the last: 70915 = 70000 + 9 × 100 + 15. Because the style sits in the
        // hundreds, any style up to 99 stays below 80000; style 99 with slot 15 gives 79915.
        drawingRuleList.add(new DrawingRule(70902, "#1B5E20", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70903, "#004378", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70904, "#5E35B1", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70905, "#000000", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70906, "#ff0000", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70907, "#00FF00", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70908, "#0000FF", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70909, "#750075", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70910, "#757575", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70911, "#f35b04", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70912, "#2ec4b6", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70913, "#1E88E5", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70914, "#c900ff", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(70915, "#99582a", 6f, "6,6,0"));

        // Width 2, solid
        drawingRuleList.add(new DrawingRule(80101, "#960a18", 2f, null));
        // 80101 to 80115 have the same colour, width and pattern as 70101 to 70115.
        drawingRuleList.add(new DrawingRule(80102, "#1B5E20", 2f, null));
        drawingRuleList.add(new DrawingRule(80103, "#004378", 2f, null));
        drawingRuleList.add(new DrawingRule(80104, "#5E35B1", 2f, null));
        drawingRuleList.add(new DrawingRule(80105, "#000000", 2f, null));
        drawingRuleList.add(new DrawingRule(80106, "#ff0000", 2f, null));
        drawingRuleList.add(new DrawingRule(80107, "#00FF00", 2f, null));
        drawingRuleList.add(new DrawingRule(80108, "#0000FF", 2f, null));
        drawingRuleList.add(new DrawingRule(80109, "#750075", 2f, null));
        drawingRuleList.add(new DrawingRule(80110, "#757575", 2f, null));
        drawingRuleList.add(new DrawingRule(80111, "#f35b04", 2f, null));
        drawingRuleList.add(new DrawingRule(80112, "#2ec4b6", 2f, null));
        drawingRuleList.add(new DrawingRule(80113, "#1E88E5", 2f, null));
        drawingRuleList.add(new DrawingRule(80114, "#c900ff", 2f, null));
        drawingRuleList.add(new DrawingRule(80115, "#99582a", 2f, null));

        // Width 4, solid
        drawingRuleList.add(new DrawingRule(80201, "#960a18", 4f, null));
        drawingRuleList.add(new DrawingRule(80202, "#1B5E20", 4f, null));
        drawingRuleList.add(new DrawingRule(80203, "#004378", 4f, null));
        drawingRuleList.add(new DrawingRule(80204, "#5E35B1", 4f, null));
        drawingRuleList.add(new DrawingRule(80205, "#000000", 4f, null));
        drawingRuleList.add(new DrawingRule(80206, "#ff0000", 4f, null));
        drawingRuleList.add(new DrawingRule(80207, "#00FF00", 4f, null));
        drawingRuleList.add(new DrawingRule(80208, "#0000FF", 4f, null));
        drawingRuleList.add(new DrawingRule(80209, "#750075", 4f, null));
        drawingRuleList.add(new DrawingRule(80210, "#757575", 4f, null));
        drawingRuleList.add(new DrawingRule(80211, "#f35b04", 4f, null));
        drawingRuleList.add(new DrawingRule(80212, "#2ec4b6", 4f, null));
        drawingRuleList.add(new DrawingRule(80213, "#1E88E5", 4f, null));
        drawingRuleList.add(new DrawingRule(80214, "#c900ff", 4f, null));
        drawingRuleList.add(new DrawingRule(80215, "#99582a", 4f, null));

        // Width 6, solid
        drawingRuleList.add(new DrawingRule(80301, "#960a18", 6f, null));
        drawingRuleList.add(new DrawingRule(80302, "#1B5E20", 6f, null));
        drawingRuleList.add(new DrawingRule(80303, "#004378", 6f, null));
        drawingRuleList.add(new DrawingRule(80304, "#5E35B1", 6f, null));
        drawingRuleList.add(new DrawingRule(80305, "#000000", 6f, null));
        drawingRuleList.add(new DrawingRule(80306, "#ff0000", 6f, null));
        drawingRuleList.add(new DrawingRule(80307, "#00FF00", 6f, null));
        drawingRuleList.add(new DrawingRule(80308, "#0000FF", 6f, null));
        drawingRuleList.add(new DrawingRule(80309, "#750075", 6f, null));
        drawingRuleList.add(new DrawingRule(80310, "#757575", 6f, null));
        drawingRuleList.add(new DrawingRule(80311, "#f35b04", 6f, null));
        drawingRuleList.add(new DrawingRule(80312, "#2ec4b6", 6f, null));
        drawingRuleList.add(new DrawingRule(80313, "#1E88E5", 6f, null));
        drawingRuleList.add(new DrawingRule(80314, "#c900ff", 6f, null));
        drawingRuleList.add(new DrawingRule(80315, "#99582a", 6f, null));

        // Width 2, pattern 10,10,0
        drawingRuleList.add(new DrawingRule(80401, "#960a18", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80402, "#1B5E20", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80403, "#004378", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80404, "#5E35B1", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80405, "#000000", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80406, "#ff0000", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80407, "#00FF00", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80408, "#0000FF", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80409, "#750075", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80410, "#757575", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80411, "#f35b04", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80412, "#2ec4b6", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80413, "#1E88E5", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80414, "#c900ff", 2f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80415, "#99582a", 2f, "10,10,0"));

        // Width 4, pattern 10,10,0
        drawingRuleList.add(new DrawingRule(80501, "#960a18", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80502, "#1B5E20", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80503, "#004378", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80504, "#5E35B1", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80505, "#000000", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80506, "#ff0000", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80507, "#00FF00", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80508, "#0000FF", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80509, "#750075", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80510, "#757575", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80511, "#f35b04", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80512, "#2ec4b6", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80513, "#1E88E5", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80514, "#c900ff", 4f, "10,10,0"));
        drawingRuleList.add(new DrawingRule(80515, "#99582a", 4f, "10,10,0"));

        // Width 6, pattern 15,15,0
        drawingRuleList.add(new DrawingRule(80601, "#960a18", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80602, "#1B5E20", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80603, "#004378", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80604, "#5E35B1", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80605, "#000000", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80606, "#ff0000", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80607, "#00FF00", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80608, "#0000FF", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80609, "#750075", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80610, "#757575", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80611, "#f35b04", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80612, "#2ec4b6", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80613, "#1E88E5", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80614, "#c900ff", 6f, "15,15,0"));
        drawingRuleList.add(new DrawingRule(80615, "#99582a", 6f, "15,15,0"));

        // Width 2, pattern 2,2,0
        drawingRuleList.add(new DrawingRule(80701, "#960a18", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80702, "#1B5E20", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80703, "#004378", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80704, "#5E35B1", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80705, "#000000", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80706, "#ff0000", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80707, "#00FF00", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80708, "#0000FF", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80709, "#750075", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80710, "#757575", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80711, "#f35b04", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80712, "#2ec4b6", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80713, "#1E88E5", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80714, "#c900ff", 2f, "2,2,0"));
        drawingRuleList.add(new DrawingRule(80715, "#99582a", 2f, "2,2,0"));

        // Width 4, pattern 4,4,0
        drawingRuleList.add(new DrawingRule(80801, "#960a18", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80802, "#1B5E20", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80803, "#004378", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80804, "#5E35B1", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80805, "#000000", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80806, "#ff0000", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80807, "#00FF00", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80808, "#0000FF", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80809, "#750075", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80810, "#757575", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80811, "#f35b04", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80812, "#2ec4b6", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80813, "#1E88E5", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80814, "#c900ff", 4f, "4,4,0"));
        drawingRuleList.add(new DrawingRule(80815, "#99582a", 4f, "4,4,0"));

        // Width 6, pattern 6,6,0
        drawingRuleList.add(new DrawingRule(80901, "#960a18", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80902, "#1B5E20", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80903, "#004378", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80904, "#5E35B1", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80905, "#000000", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80906, "#ff0000", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80907, "#00FF00", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80908, "#0000FF", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80909, "#750075", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80910, "#757575", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80911, "#f35b04", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80912, "#2ec4b6", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80913, "#1E88E5", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80914, "#c900ff", 6f, "6,6,0"));
        drawingRuleList.add(new DrawingRule(80915, "#99582a", 6f, "6,6,0"));

        // Area rules
        routeWaypoints.add(new AreaDrawingRule(100000,"#0000FF",3f));

        // Color, width 3
        routeWaypoints.add(new AreaDrawingRule(100101, "#960a18", 3f));
        // Area ids follow 100000 + style × 100 + colour slot, using the line families' slot
        // colours, so slot 07 is #00FF00. The styles are: 1, one colour at width 3; 2, 3 and 4, a
        // translucent colour with alpha 0x40, 0x80 or 0xBF followed by the same colour opaque, at
        // width 3; 5, the opaque colour alone; 6, 7 and 8, the translucent colour alone with alpha
        // 0x40, 0x80 or 0xBF. For example, 100712 is style 7, slot 12: "#802ec4b6".
        routeWaypoints.add(new AreaDrawingRule(100102, "#1B5E20", 3f));
        routeWaypoints.add(new AreaDrawingRule(100103, "#004378", 3f));
        routeWaypoints.add(new AreaDrawingRule(100104, "#5E35B1", 3f));
        routeWaypoints.add(new AreaDrawingRule(100105, "#000000", 3f));
        routeWaypoints.add(new AreaDrawingRule(100106, "#ff0000", 3f));
        // This colour is written #00ff00 in lower case, with the same digits as the #00FF00 in
        // slot 07 of the other area styles.
        routeWaypoints.add(new AreaDrawingRule(100107, "#00ff00", 3f));
        routeWaypoints.add(new AreaDrawingRule(100108, "#0000FF", 3f));
        routeWaypoints.add(new AreaDrawingRule(100109, "#750075", 3f));
        routeWaypoints.add(new AreaDrawingRule(100110, "#757575", 3f));
        routeWaypoints.add(new AreaDrawingRule(100111, "#f35b04", 3f));
        routeWaypoints.add(new AreaDrawingRule(100112, "#2ec4b6", 3f));
        routeWaypoints.add(new AreaDrawingRule(100113, "#1E88E5", 3f));
        routeWaypoints.add(new AreaDrawingRule(100114, "#c900ff", 3f));
        routeWaypoints.add(new AreaDrawingRule(100115, "#99582a", 3f));

        // Alpha 0x40 color and opaque color, width 3
        routeWaypoints.add(new AreaDrawingRule(100201, "#40960a18","#960a18",  3f));
        // The eight-digit form puts the alpha byte first. "#40960a18" is slot 01 #960a18 with
        // alpha 0x40, which is 64 of 255, about 25 % opaque. The second argument is the same
        // colour without alpha, and the width follows.
        routeWaypoints.add(new AreaDrawingRule(100202, "#401B5E20","#1B5E20",  3f));
        routeWaypoints.add(new AreaDrawingRule(100203, "#40004378","#004378",  3f));
        routeWaypoints.add(new AreaDrawingRule(100204, "#405E35B1","#5E35B1",  3f));
        routeWaypoints.add(new AreaDrawingRule(100205, "#40000000","#000000",  3f));
        routeWaypoints.add(new AreaDrawingRule(100206, "#40ff0000","#ff0000",  3f));
        routeWaypoints.add(new AreaDrawingRule(100207, "#4000FF00","#00FF00",  3f));
        routeWaypoints.add(new AreaDrawingRule(100208, "#400000FF","#0000FF",  3f));
        routeWaypoints.add(new AreaDrawingRule(100209, "#40750075","#750075",  3f));
        routeWaypoints.add(new AreaDrawingRule(100210, "#40757575","#757575",  3f));
        routeWaypoints.add(new AreaDrawingRule(100211, "#40f35b04","#f35b04",  3f));
        routeWaypoints.add(new AreaDrawingRule(100212, "#402ec4b6","#2ec4b6",  3f));
        routeWaypoints.add(new AreaDrawingRule(100213, "#401E88E5","#1E88E5",  3f));
        routeWaypoints.add(new AreaDrawingRule(100214, "#40c900ff","#c900ff",  3f));
        routeWaypoints.add(new AreaDrawingRule(100215, "#4099582a","#99582a",  3f));

        // Alpha 0x80 color and opaque color, width 3
        routeWaypoints.add(new AreaDrawingRule(100301, "#80960a18","#960a18",  3f));
        // Alpha 0x80 is 128 of 255, about 50 % opaque. "#80960a18" is slot 01 #960a18 at that
        // alpha.
        routeWaypoints.add(new AreaDrawingRule(100302, "#801B5E20","#1B5E20",  3f));
        routeWaypoints.add(new AreaDrawingRule(100303, "#80004378","#004378",  3f));
        routeWaypoints.add(new AreaDrawingRule(100304, "#805E35B1","#5E35B1",  3f));
        routeWaypoints.add(new AreaDrawingRule(100305, "#80000000","#000000",  3f));
        routeWaypoints.add(new AreaDrawingRule(100306, "#80ff0000","#ff0000",  3f));
        routeWaypoints.add(new AreaDrawingRule(100307, "#8000FF00","#00FF00",  3f));
        routeWaypoints.add(new AreaDrawingRule(100308, "#800000FF","#0000FF",  3f));
        routeWaypoints.add(new AreaDrawingRule(100309, "#80750075","#750075",  3f));
        routeWaypoints.add(new AreaDrawingRule(100310, "#80757575","#757575",  3f));
        routeWaypoints.add(new AreaDrawingRule(100311, "#80f35b04","#f35b04",  3f));
        routeWaypoints.add(new AreaDrawingRule(100312, "#802ec4b6","#2ec4b6",  3f));
        routeWaypoints.add(new AreaDrawingRule(100313, "#801E88E5","#1E88E5",  3f));
        routeWaypoints.add(new AreaDrawingRule(100314, "#80c900ff","#c900ff",  3f));
        routeWaypoints.add(new AreaDrawingRule(100315, "#8099582a","#99582a",  3f));

        // Alpha 0xBF color and opaque color, width 3
        routeWaypoints.add(new AreaDrawingRule(100401, "#BF960a18","#960a18",  3f));
        // Alpha 0xBF is 191 of 255, about 75 % opaque.
        routeWaypoints.add(new AreaDrawingRule(100402, "#BF1B5E20","#1B5E20",  3f));
        routeWaypoints.add(new AreaDrawingRule(100403, "#BF004378","#004378",  3f));
        routeWaypoints.add(new AreaDrawingRule(100404, "#BF5E35B1","#5E35B1",  3f));
        routeWaypoints.add(new AreaDrawingRule(100405, "#BF000000","#000000",  3f));
        routeWaypoints.add(new AreaDrawingRule(100406, "#BFff0000","#ff0000",  3f));
        routeWaypoints.add(new AreaDrawingRule(100407, "#BF00FF00","#00FF00",  3f));
        routeWaypoints.add(new AreaDrawingRule(100408, "#BF0000FF","#0000FF",  3f));
        routeWaypoints.add(new AreaDrawingRule(100409, "#BF750075","#750075",  3f));
        routeWaypoints.add(new AreaDrawingRule(100410, "#BF757575","#757575",  3f));
        routeWaypoints.add(new AreaDrawingRule(100411, "#BFf35b04","#f35b04",  3f));
        routeWaypoints.add(new AreaDrawingRule(100412, "#BF2ec4b6","#2ec4b6",  3f));
        routeWaypoints.add(new AreaDrawingRule(100413, "#BF1E88E5","#1E88E5",  3f));
        routeWaypoints.add(new AreaDrawingRule(100414, "#BFc900ff","#c900ff",  3f));
        routeWaypoints.add(new AreaDrawingRule(100415, "#BF99582a","#99582a",  3f));

        // Opaque color only
        routeWaypoints.add(new AreaDrawingRule(100501, "#960a18"));
        // This is the one-colour overload: styles 5 to 8 pass no width.
        routeWaypoints.add(new AreaDrawingRule(100502, "#1B5E20"));
        routeWaypoints.add(new AreaDrawingRule(100503, "#004378"));
        routeWaypoints.add(new AreaDrawingRule(100504, "#5E35B1"));
        routeWaypoints.add(new AreaDrawingRule(100505, "#000000"));
        routeWaypoints.add(new AreaDrawingRule(100506, "#ff0000"));
        routeWaypoints.add(new AreaDrawingRule(100507, "#00FF00"));
        routeWaypoints.add(new AreaDrawingRule(100508, "#0000FF"));
        routeWaypoints.add(new AreaDrawingRule(100509, "#750075"));
        routeWaypoints.add(new AreaDrawingRule(100510, "#757575"));
        routeWaypoints.add(new AreaDrawingRule(100511, "#f35b04"));
        routeWaypoints.add(new AreaDrawingRule(100512, "#2ec4b6"));
        routeWaypoints.add(new AreaDrawingRule(100513, "#1E88E5"));
        routeWaypoints.add(new AreaDrawingRule(100514, "#c900ff"));
        routeWaypoints.add(new AreaDrawingRule(100515, "#99582a"));

        // Alpha 0x40 color only
        routeWaypoints.add(new AreaDrawingRule(100601, "#40960a18"));
        // Each 1006xx colour equals the first colour of the matching 1002xx rule, without the
        // opaque second colour or the width. For example, 100602 "#401B5E20" matches the first
        // colour of 100202.
        routeWaypoints.add(new AreaDrawingRule(100602, "#401B5E20"));
        routeWaypoints.add(new AreaDrawingRule(100603, "#40004378"));
        routeWaypoints.add(new AreaDrawingRule(100604, "#405E35B1"));
        routeWaypoints.add(new AreaDrawingRule(100605, "#40000000"));
        routeWaypoints.add(new AreaDrawingRule(100606, "#40ff0000"));
        routeWaypoints.add(new AreaDrawingRule(100607, "#4000FF00"));
        routeWaypoints.add(new AreaDrawingRule(100608, "#400000FF"));
        routeWaypoints.add(new AreaDrawingRule(100609, "#40750075"));
        routeWaypoints.add(new AreaDrawingRule(100610, "#40757575"));
        routeWaypoints.add(new AreaDrawingRule(100611, "#40f35b04"));
        routeWaypoints.add(new AreaDrawingRule(100612, "#402ec4b6"));
        routeWaypoints.add(new AreaDrawingRule(100613, "#401E88E5"));
        routeWaypoints.add(new AreaDrawingRule(100614, "#40c900ff"));
        routeWaypoints.add(new AreaDrawingRule(100615, "#4099582a"));

        // Alpha 0x80 color only
        routeWaypoints.add(new AreaDrawingRule(100701, "#80960a18"));
        // Each 1007xx colour matches the first colour of the matching 1003xx rule, at alpha 0x80.
        routeWaypoints.add(new AreaDrawingRule(100702, "#801B5E20"));
        routeWaypoints.add(new AreaDrawingRule(100703, "#80004378"));
        routeWaypoints.add(new AreaDrawingRule(100704, "#805E35B1"));
        routeWaypoints.add(new AreaDrawingRule(100705, "#80000000"));
        routeWaypoints.add(new AreaDrawingRule(100706, "#80ff0000"));
        routeWaypoints.add(new AreaDrawingRule(100707, "#8000FF00"));
        routeWaypoints.add(new AreaDrawingRule(100708, "#800000FF"));
        routeWaypoints.add(new AreaDrawingRule(100709, "#80750075"));
        routeWaypoints.add(new AreaDrawingRule(100710, "#80757575"));
        routeWaypoints.add(new AreaDrawingRule(100711, "#80f35b04"));
        routeWaypoints.add(new AreaDrawingRule(100712, "#802ec4b6"));
        routeWaypoints.add(new AreaDrawingRule(100713, "#801E88E5"));
        routeWaypoints.add(new AreaDrawingRule(100714, "#80c900ff"));
        routeWaypoints.add(new AreaDrawingRule(100715, "#8099582a"));

        // Alpha 0xBF color only
        routeWaypoints.add(new AreaDrawingRule(100801, "#BF960a18"));
        // Each 1008xx colour matches the first colour of the matching 1004xx rule, at alpha 0xBF.
        // 100815 is the highest id in this method.
        routeWaypoints.add(new AreaDrawingRule(100802, "#BF1B5E20"));
        routeWaypoints.add(new AreaDrawingRule(100803, "#BF004378"));
        routeWaypoints.add(new AreaDrawingRule(100804, "#BF5E35B1"));
        routeWaypoints.add(new AreaDrawingRule(100805, "#BF000000"));
        routeWaypoints.add(new AreaDrawingRule(100806, "#BFff0000"));
        routeWaypoints.add(new AreaDrawingRule(100807, "#BF00FF00"));
        routeWaypoints.add(new AreaDrawingRule(100808, "#BF0000FF"));
        routeWaypoints.add(new AreaDrawingRule(100809, "#BF750075"));
        routeWaypoints.add(new AreaDrawingRule(100810, "#BF757575"));
        routeWaypoints.add(new AreaDrawingRule(100811, "#BFf35b04"));
        routeWaypoints.add(new AreaDrawingRule(100812, "#BF2ec4b6"));
        routeWaypoints.add(new AreaDrawingRule(100813, "#BF1E88E5"));
        routeWaypoints.add(new AreaDrawingRule(100814, "#BFc900ff"));
        routeWaypoints.add(new AreaDrawingRule(100815, "#BF99582a"));

        // Area rules are collected in the inherited routeWaypoints collection, not added to
        // drawingRuleList directly. This method adds to that collection without clearing it, so
        // anything it already held, including entries from an earlier call, is appended here as
        // well. Its elements must be assignable to DrawingRule for this addAll to compile. Placing
        // the call here puts every area rule after the line rules and before the image markers in
        // the final list.
        drawingRuleList.addAll(routeWaypoints);

        // Map markers
        drawingRuleList.add(new DrawingRule(59999, "#a93900", 4f, "12,4,0"));
        // Image marker ids follow 50004 + activity × 4 + colour. The activities are numbered 0 to
        // 6 in the order padle, ski, sykkel, fottur, nearby, buggy, other. The colours are
        // numbered 0 to 3 in the order green, blue, red, black. For example, sykkel_red = 50004 +
        // 2 × 4 + 2 = 50014. 59999, which sits just above under the same heading, is a patterned
        // line rule, not an image marker.
        drawingRuleList.add(new DrawingRule(50004, "padle_green"));
        drawingRuleList.add(new DrawingRule(50005, "padle_blue"));
        drawingRuleList.add(new DrawingRule(50006, "padle_red"));
        drawingRuleList.add(new DrawingRule(50007, "padle_black"));
        drawingRuleList.add(new DrawingRule(50008, "ski_green"));
        drawingRuleList.add(new DrawingRule(50009, "ski_blue"));
        drawingRuleList.add(new DrawingRule(50010, "ski_red"));
        drawingRuleList.add(new DrawingRule(50011, "ski_black"));
        drawingRuleList.add(new DrawingRule(50012, "sykkel_green"));
        drawingRuleList.add(new DrawingRule(50013, "sykkel_blue"));
        drawingRuleList.add(new DrawingRule(50014, "sykkel_red"));
        drawingRuleList.add(new DrawingRule(50015, "sykkel_black"));
        drawingRuleList.add(new DrawingRule(50016, "fottur_green"));
        drawingRuleList.add(new DrawingRule(50017, "fottur_blue"));
        drawingRuleList.add(new DrawingRule(50018, "fottur_red"));
        drawingRuleList.add(new DrawingRule(50019, "fottur_black"));
        drawingRuleList.add(new DrawingRule(50020, "nearby_green"));
        drawingRuleList.add(new DrawingRule(50021, "nearby_blue"));
        drawingRuleList.add(new DrawingRule(50022, "nearby_red"));
        drawingRuleList.add(new DrawingRule(50023, "nearby_black"));
        drawingRuleList.add(new DrawingRule(50024, "buggy_green"));
        drawingRuleList.add(new DrawingRule(50025, "buggy_blue"));
        drawingRuleList.add(new DrawingRule(50026, "buggy_red"));
        drawingRuleList.add(new DrawingRule(50027, "buggy_black"));
        drawingRuleList.add(new DrawingRule(50028, "other_green"));
        drawingRuleList.add(new DrawingRule(50029, "other_blue"));
        drawingRuleList.add(new DrawingRule(50030, "other_red"));
        drawingRuleList.add(new DrawingRule(50031, "other_black"));

        // Parking markers
        drawingRuleList.add(new DrawingRule(50040, "#FFFFFF", "pin_drawable", "parkering"));
        // 50040 and 50041 use the four-argument overload (id, "#FFFFFF", drawable, icon name)
        // rather than the image-only one. Their icons are named parkering and parkeringlading.
        drawingRuleList.add(new DrawingRule(50041, "#FFFFFF", "pin_drawable", "parkeringlading"));

        // Visited map markers
        drawingRuleList.add(new DrawingRule(50054, "padle_green_visited"));
        // Each visited marker's id is its unvisited id plus 50. padle_green 50004 becomes
        // padle_green_visited 50054, and other_black 50031 becomes other_black_visited 50081.
        drawingRuleList.add(new DrawingRule(50055, "padle_blue_visited"));
        drawingRuleList.add(new DrawingRule(50056, "padle_red_visited"));
        drawingRuleList.add(new DrawingRule(50057, "padle_black_visited"));
        drawingRuleList.add(new DrawingRule(50058, "ski_green_visited"));
        drawingRuleList.add(new DrawingRule(50059, "ski_blue_visited"));
        drawingRuleList.add(new DrawingRule(50060, "ski_red_visited"));
        drawingRuleList.add(new DrawingRule(50061, "ski_black_visited"));
        drawingRuleList.add(new DrawingRule(50062, "sykkel_green_visited"));
        drawingRuleList.add(new DrawingRule(50063, "sykkel_blue_visited"));
        drawingRuleList.add(new DrawingRule(50064, "sykkel_red_visited"));
        drawingRuleList.add(new DrawingRule(50065, "sykkel_black_visited"));
        drawingRuleList.add(new DrawingRule(50066, "fottur_green_visited"));
        drawingRuleList.add(new DrawingRule(50067, "fottur_blue_visited"));
        drawingRuleList.add(new DrawingRule(50068, "fottur_red_visited"));
        drawingRuleList.add(new DrawingRule(50069, "fottur_black_visited"));
        drawingRuleList.add(new DrawingRule(50070, "nearby_green_visited"));
        drawingRuleList.add(new DrawingRule(50071, "nearby_blue_visited"));
        drawingRuleList.add(new DrawingRule(50072, "nearby_red_visited"));
        drawingRuleList.add(new DrawingRule(50073, "nearby_black_visited"));
        drawingRuleList.add(new DrawingRule(50074, "buggy_green_visited"));
        drawingRuleList.add(new DrawingRule(50075, "buggy_blue_visited"));
        drawingRuleList.add(new DrawingRule(50076, "buggy_red_visited"));
        drawingRuleList.add(new DrawingRule(50077, "buggy_black_visited"));
        drawingRuleList.add(new DrawingRule(50078, "other_green_visited"));
        drawingRuleList.add(new DrawingRule(50079, "other_blue_visited"));
        drawingRuleList.add(new DrawingRule(50080, "other_red_visited"));
        drawingRuleList.add(new DrawingRule(50081, "other_black_visited"));

        // 60000 has the same colour, width and pattern as 59999: "#a93900" at 4f with "12,4,0".
        drawingRuleList.add(new DrawingRule(60000, "#a93900", 4f, "12,4,0"));

        // Brivimex 50
        drawingRuleList.add(new DrawingRule(60001, "fottur_brivimex_50"));
        // The Brivimex ids are not contiguous: 60001, 60002, 60003, 60005, 60007 and 60011. This
        // method gives no rule to 60004, 60006 or 60008 to 60010.
        drawingRuleList.add(new DrawingRule(60002, "sykkel_brivimex_50"));
        drawingRuleList.add(new DrawingRule(60003, "padle_brivimex_50"));
        drawingRuleList.add(new DrawingRule(60005, "ski_brivimex_50"));
        drawingRuleList.add(new DrawingRule(60007, "fisk_brivimex_50"));
        drawingRuleList.add(new DrawingRule(60011, "other_brivimex_50"));

        // Set all the rules
        metadataModel.setDrawingRules(drawingRuleList);
    }
}
