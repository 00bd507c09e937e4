package weka.gui.explorer.coda;

import i9.subspace.base.concepts.Concept;
import i9.subspace.base.concepts.ConceptCluster;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Tree of concepts with one checkbox leaf per cluster. Ticking a leaf reports the cluster to the
 * AnalysisPanel, and that panel's answer decides whether the tick stays.
 */
@SuppressWarnings("serial")
public class ClusterTree extends JTree {

    private static final long serialVersionUID = 1338062626570290692L;

    /**
     * The parent panel.
     */
    private final AnalysisPanel parent;

    /** The root of the cluster tree. */
    private final DefaultMutableTreeNode clusterTreeRoot;

    /** The arraylist of the leafNodes of the cluster tree. */
    private final ArrayList<ClusterNode> leafNodes = new ArrayList<ClusterNode>();

    /** The clusterCheckBoxes list. */
    private final HashMap<ConceptCluster, JCheckBox> clusterCheckBoxes = new HashMap<ConceptCluster, JCheckBox>();

    /**
     * Starts a new ClusterTree with a clusterTree root and a set of concepts.
     * 
     * @param parent
     *            The parent panel
     * @param conceptTreeRoot
     *            The root of the ClusterTree
     * @param concepts
     *            The set of concepts
     */
    public ClusterTree(AnalysisPanel parent, DefaultMutableTreeNode conceptTreeRoot, Collection<Concept> concepts) {
        // The JTree is built on the root while it is still empty; concept nodes are added to the
        // root afterwards.
        super(conceptTreeRoot);
        this.parent = parent;
        this.clusterTreeRoot = conceptTreeRoot;

        // Nodes must exist before configureGUIComponent, since expandTree only opens rows that are
        // already in the tree.
        addConcepts(concepts);
        configureGUIComponent();
    }

    /**
     * Configures the GUI component.
     */
    private void configureGUIComponent() {
        ConceptNodeRenderer renderer = new ConceptNodeRenderer();

        expandTree();
        setEditable(true);
        setCellRenderer(renderer);
        // Editor and renderer share one instance, so the editor's value is whatever node the
        // renderer drew last.
        setCellEditor(new ConceptNodeEditor(this, renderer));
        // With the root hidden, root handles keep the expand toggles on the concept rows.
        setRootVisible(false);
        setShowsRootHandles(true);
    }

    /**
     * Expands the tree.
     */
    private void expandTree() {
        // getRowCount is re-read on each pass, so rows revealed by an expansion are also visited
        // and every level ends up open.
        for (int i = 0; i < this.getRowCount(); i++) {
            this.expandRow(i);
        }
    }

    /**
     * Adds the selected concepts to the clusterTree.
     */
    private void addConcepts(Collection<Concept> concepts) {
        for (Concept concept : concepts) {
            addConcept(concept);
        }
    }

    /**
     * Adds a single concept and its clusters to the clusterTree.
     */
    @SuppressWarnings("static-access")
    private void addConcept(Concept concept) {
        // The concept's own color is passed in. ConceptNode writes it back unchanged and only
        // darkens its local text color.
        ConceptNode conceptNode = new ConceptNode(concept, concept.getColor());

        createClusterNodes(conceptNode, concept.getConceptClusters());

        this.clusterTreeRoot.add(conceptNode);
    }

    /**
     * For each cluster of the concept, a new ClusterNode is added.
     * 
     * @param conceptNode
     *            The concepts parent node
     * @param clusters
     *            The clusters to add
     */
    private void createClusterNodes(ConceptNode conceptNode, List<ConceptCluster> clusters) {
        for (ConceptCluster cluster : clusters) {
            ClusterNode clusterNode = new ClusterNode(conceptNode.getConcept(), cluster);
            conceptNode.add(clusterNode);

            // Every ClusterNode is kept here so updateCheckBoxes and reset reach all leaves
            // without walking the tree.
            leafNodes.add(clusterNode);
        }
    }

    /**
     * Returns the registered checkBox to a selected cluster.
     * 
     * @param cluster
     *            The cluster used find the checkbox
     * @return The registered checkbox
     */
    public JCheckBox getClusterCheckBox(ConceptCluster cluster) {
        // Returns null for a cluster not in this tree. Keyed by cluster: a cluster added under two
        // concepts maps to the checkbox created last.
        return this.clusterCheckBoxes.get(cluster);
    }

    /**
     * Updates the checkboxes and sets the selected items.
     * 
     * @param selectedClusters The actual selected ConceptClusters
     */
    public void updateCheckBoxes(HashMap<Concept, List<ConceptCluster>> selectedClusters) {
        for (ClusterNode node : this.leafNodes) {
            // The containsKey test keeps get from returning null for concepts with no selection. A
            // state change here fires the item listener, which calls back into the AnalysisPanel.
            node.setSelected(selectedClusters.containsKey(node.getOwner()) && selectedClusters.get(node.getOwner()).contains(node.getCluster()));

        }
        this.repaint();
    }

    /**
     * Resets the checkboxes.
     */
    public void reset() {
        for (ClusterNode node : this.leafNodes) {
            // Each checkbox that was ticked fires a deselect event, so the panel's
            // removeSelectedCluster runs once per previously ticked cluster.
            node.setSelected(false);
        }
        this.repaint();
    }

    /**
     * Tree cell renderer for the clusters tree.
     */
    private class ConceptNodeRenderer implements TreeCellRenderer {

        /** The Checkbox Renderer of the leaves. */
        private JCheckBox leafRenderer = new JCheckBox();

        /** The ConceptNode Renderer. */
        private final DefaultTreeCellRenderer nonLeafRenderer = new DefaultTreeCellRenderer();

        /** The current active ClusterNode. */
        private ClusterNode activeNode;

        /**
         * Standard constructor.
         */
        public ConceptNodeRenderer() {
        }

        /**
         * Method to request the active ClusterNode in translated form.
         * 
         * @return the ClusterNode
         */
        protected ClusterNode getActiveNode() {
            return this.activeNode;
        }

        /**
         * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree,
         *      java.lang.Object, boolean, boolean, boolean, int, boolean)
         */
        @Override
        public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
            if (leaf && value instanceof ClusterNode) {
                // Remembered so the editor can return this node as its value.
                this.activeNode = (ClusterNode) value;

                this.setRenderer(tree);

                // The node's own checkbox is returned, not a copy. Clicking the editor therefore
                // toggles the real checkbox and fires its listener.
                return this.leafRenderer;
            } else {
                // Selection and focus are forced off, so concept rows never draw a selection
                // highlight or focus border.
                Component c = this.nonLeafRenderer.getTreeCellRendererComponent(tree, value, false, expanded, leaf, row, false);
                if (value != null && value instanceof ConceptNode) {
                    ConceptNode node = (ConceptNode) value;
                    // Set after the delegate call, because DefaultTreeCellRenderer resets the
                    // foreground on every call.
                    c.setForeground(node.getTextColor());
                }
                return c;
            }
        }

        private void setRenderer(final JTree tree) {
            leafRenderer = this.activeNode.getCheckbox();
            // Greys out the checkbox while the tree is disabled.
            leafRenderer.setEnabled(tree.isEnabled());
        }
    }

    /**
     * Tree cell editor. Used if the tree is editable.
     * 
     */
    private class ConceptNodeEditor extends AbstractCellEditor implements TreeCellEditor {

        private static final long serialVersionUID = 1054409849158316705L;

        /** The associated ClusterTreeRenderer. */
        private final ConceptNodeRenderer renderer;
        /** The rendered tree. */
        private final JTree tree;

        /**
         * Standard constructor.
         * 
         * @param treeView
         *            the tree that is rendered
         * @param renderer
         *            the renderer
         */
        protected ConceptNodeEditor(final JTree treeView, final ConceptNodeRenderer renderer) {
            tree = treeView;
            this.renderer = renderer;
        }

        /**
         * @return The currently active CellEditorValue
         * @see javax.swing.CellEditor#getCellEditorValue()
         */
        @Override
        public Object getCellEditorValue() {
            return this.renderer.getActiveNode();
        }

        /**
         * Sets whether an item is editable. Only ClusterNodes are editable. If
         * an event occurs a MouseEvent is expected (otherwise <tt>false</tt> is
         * returned) and the location of the event is checked.
         * 
         * @param event
         *            the event that occurs
         * @return <code>true</code> if the cell is editable, else
         *         <code>false</code>
         * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
         */
        @Override
        public boolean isCellEditable(final EventObject event) {
            if (event instanceof MouseEvent) {
                // Only mouse events start editing, so keyboard-triggered editing never starts.
                return this.isClusterNode(((MouseEvent) event));
            } else {
                return false;
            }

        }

        /**
         * Checks the location of the event.
         * 
         * @param event
         *            the event
         * @return <code>true</code> if the event was on a ClusterNode, else
         *         <code>false</code>
         */
        private boolean isClusterNode(final MouseEvent event) {
            // Null when the click falls outside every row.
            TreePath path = this.tree.getPathForLocation(event.getX(), event.getY());

            // no valid location
            if (path != null) {
                if ((path.getLastPathComponent() == null) || !(path.getLastPathComponent() instanceof ClusterNode)) {
                    return false;
                }
            } else {
                return false;
            }

            return true;
        }

        /**
         * Delivers the rendered components which is important for the editor.
         * 
         * @param tree
         *            the rendered tree
         * @param value
         *            the current value at this position
         * @param selected
         *            <code>true</code> if the node is currently selected
         * @param expanded
         *            <code>true</code> if the node is expanded
         * @param leaf
         *            <code>true</code> if the node is a leaf node
         * @param row
         *            the row
         * @return a new Checkbox based on the current value
         * @see javax.swing.tree.TreeCellEditor#getTreeCellEditorComponent(javax.swing.JTree,
         *      java.lang.Object, boolean, boolean, boolean, int)
         */
        @Override
        public Component getTreeCellEditorComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row) {

            // The editing component is the renderer's component, with focus set true.
            return this.renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, true);
        }
    }

    /**
     * This class represents a single top node in the clusterTree.
     */
    private class ConceptNode extends DefaultMutableTreeNode {

        private static final long serialVersionUID = -5631336468078009060L;

        /** The owner concept. */
        private final Concept concept;

        /** The color of this concept. */
        private Color textColor;

        /**
         * Standard constructor.
         * 
         * @param concept
         *            The concept of this node
         * @param color
         *            The color of this node
         */
        public ConceptNode(final Concept concept, final Color color) {
            // The user object is the concept name, which DefaultTreeCellRenderer shows as the
            // label.
            super(concept.getName());
            this.concept = concept;

            this.setTextColor(color);
            concept.setColor(color);
        }

        /**
         * @return The concept of this node
         */
        public Concept getConcept() {
            return this.concept;
        }

        /**
         * Sets the color.
         */
        private void setTextColor(final Color color) {
            // Weighted luma of the color, from 0 to 255. Yellow (255,255,0) gives 225.9 and is
            // darkened. Blue (0,0,255) gives 29.1 and is kept. The input may already be darkened:
            // (178,178,0) gives 157.7 and is darkened again to (124,124,0).
            double gamma = 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue();

            this.textColor = color;
            if (gamma > 128) {
                // Color.darker scales each channel by 0.7, e.g. 255 becomes 178.
                textColor = color.darker();
            }
        }

        /**
         * @return the textColor
         */
        protected Color getTextColor() {
            return this.textColor;
        }
    }

    /**
     * This class represents a single leaf node in the clusterTree.
     */
    private class ClusterNode extends DefaultMutableTreeNode {

        private static final long serialVersionUID = -5631336468078009060L;

        /** Reference on the owner concept of the subspace. */
        private final Concept owner;

        /** Reference on the subspace. */
        private final ConceptCluster cluster;

        /** Reference on the checkbox. */
        private final JCheckBox checkbox;

        /**
         * Standard constructor.
         * 
         * @param parent
         *            The owner concept of the cluster
         * @param cluster
         *            The cluster
         */
        public ClusterNode(final Concept parent, final ConceptCluster cluster) {
            super();

            this.owner = parent;
            this.cluster = cluster;
            this.checkbox = new JCheckBox(cluster.getName());
            // Matches the tree's background so the stamped checkbox blends with the rows.
            this.checkbox.setBackground(UIManager.getColor("Tree.textBackground"));

            this.setSettings();
            this.addItemListener();
            // Registered here so getClusterCheckBox finds the checkbox as soon as the node exists.
            ClusterTree.this.clusterCheckBoxes.put(cluster, this.checkbox);

        }

        /**
         * Sets the gui settings.
         */
        private void setSettings() {
            // The look and feel may define no tree font; then the checkbox keeps its default.
            Font fontValue = UIManager.getFont("Tree.font");

            if (fontValue != null) {
                this.checkbox.setFont(fontValue);
            }
        }

        /**
         * Adds the itemListener to the checkbox.
         */
        private void addItemListener() {

            ItemListener listener = new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // On select, the panel's return value sets the tick. If it returns false,
                    // setSelected(false) fires a nested DESELECTED event, and
                    // removeSelectedCluster runs as well.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        ((JCheckBox) e.getSource()).setSelected(ClusterTree.this.parent.addSelectedCluster(getOwner(), getCluster()));
                    } else {
                        ClusterTree.this.parent.removeSelectedCluster(getOwner(), getCluster());
                    }
                    // The tree only paints stamped copies of the checkbox, so it must repaint to
                    // show the new state.
                    ClusterTree.this.repaint();

                }
            };

            this.checkbox.addItemListener(listener);
        }

        /**
         * The owner of this node
         * 
         * @return The concept of this node
         */
        protected Concept getOwner() {
            return this.owner;
        }

        /**
         * The corresponding cluster.
         * 
         * @return The cluster of this node
         */
        protected ConceptCluster getCluster() {
            return this.cluster;
        }

        /**
         * @return the checkbox
         */
        protected JCheckBox getCheckbox() {
            return this.checkbox;
        }

        /**
         * Sets the current value.
         * 
         * @param val
         *            The value
         */
        protected void setSelected(boolean val) {
            this.checkbox.setSelected(val);
        }
    }
}
