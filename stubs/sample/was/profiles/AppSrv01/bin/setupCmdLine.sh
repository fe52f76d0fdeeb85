WAS_CELL=cell2
export WAS_CELL
WAS_NODE=node2
export WAS_NODE
