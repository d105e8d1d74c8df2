/*
 * Dive totals insight element: number of dives, total dive time and deepest dive of the selected
 * dive activity (the entry with isSelected, else the first one with dives).
 */
(function () {
    function div(parent, style, text) {
        var d = document.createElement('div');
        d.setAttribute('style', style);
        if (text !== undefined) {
            d.appendChild(document.createTextNode(text));
        }
        parent.appendChild(d);
        return d;
    }

    function DiveTotalsGraph(selector, size) {
        this.root = document.querySelector(selector) || document.body;
        this.width = size.width;
        this.height = size.height;
    }

    DiveTotalsGraph.getElementName = function (language) {
        return 'Dive totals';
    };

    DiveTotalsGraph.prototype.update = function (state) {
        var data = state.data || [];
        var selected = null;
        for (var i = 0; i < data.length; i++) {
            if (data[i].isSelected || (selected === null && data[i].moves > 0)) {
                selected = data[i];
            }
        }
        selected = selected || {moves: 0, durationStr: '0', durationUnit: '', maxDepthStr: '0', maxDepthUnit: ''};

        this.root.innerHTML = '';
        var box = div(this.root, 'font-family:sans-serif;padding:16px;');
        var rows = [
            ['Dives', String(selected.moves)],
            ['Total dive time', selected.durationStr + ' ' + selected.durationUnit],
            ['Max depth', selected.maxDepthStr + ' ' + selected.maxDepthUnit]
        ];
        for (var r = 0; r < rows.length; r++) {
            var row = div(box, 'margin:10px 0;');
            div(row, 'font-size:12px;color:#666666;', rows[r][0]);
            div(row, 'font-size:24px;color:#1E4FD9;', rows[r][1]);
        }
        return {moves: selected.moves};
    };

    window.DiveTotalsGraph = DiveTotalsGraph;
})();
